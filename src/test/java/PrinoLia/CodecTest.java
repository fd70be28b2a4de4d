/*
 * Checks ZipstreamCore and Codec against the JDK's own deflate and gzip classes in both
 * directions. jdkDecode fixes the meaning of the format numbers the other tests loop over: 0 is
 * raw deflate (Inflater with nowrap), 1 is zlib and 2 is gzip. Every test starts from the same
 * seeded sample, so sizes and results repeat from run to run. The tests cover whole-array round
 * trips, concatenated gzip members, corrupt input and the close policy of the two stream wrappers.
 */
package PrinoLia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

import telrifen.Zipstream;

public class CodecTest {

	/**
	 * The same Zipstream fills both constructor arguments, and all three settings are applied
	 * before the core is returned.
	 */
	private static ZipstreamCore core(int format, int level, boolean closeBase) {
		Zipstream z = new Zipstream();
		ZipstreamCore core = new ZipstreamCore(z, z);
		core.setStreamFormat(format);
		core.setCompressionLevel(level);
		core.setCloseBaseStream(closeBase);
		return core;
	}

	/**
	 * Seed 7 makes the sample identical on every run: about 20000 compressible text rows followed
	 * by 70000 random bytes that barely compress. Since the text is ASCII, text.length() equals
	 * its byte count, so the random tail starts exactly where the text ends.
	 */
	private static byte[] sample() {
		StringBuilder text = new StringBuilder();
		Random random = new Random(7);
		for (int i = 0; i < 20000; i++)
			text.append("row ").append(random.nextInt(500)).append(i % 3 == 0 ? " alpha\n" : " beta ");
		byte data[] = Arrays.copyOf(text.toString().getBytes(), text.length() + 70000);
		for (int i = text.length(); i < data.length; i++)
			data[i] = (byte) random.nextInt(256);
		return data;
	}

	private static byte[] jdkDecode(int format, byte data[]) throws Exception {
		InputStream in = new ByteArrayInputStream(data);
		in = format == 2 ? new GZIPInputStream(in) : new InflaterInputStream(in, new Inflater(format == 0));
		return in.readAllBytes();
	}

	@Test
	public void roundTripsEveryFormatAndLevelAndJdkDecodesIt() throws Exception {
		byte data[] = sample();
		for (int format = 0; format < 3; format++)
			for (int level : new int[] {0, 1, 6, 9}) {
				ZipstreamCore core = core(format, level, true);
				byte packed[] = core.compressData(data);
				assertArrayEquals(data, core.decompressData(packed));
				assertArrayEquals(data, jdkDecode(format, packed));
				// Level 0 must grow the data through framing overhead; the other levels must
				// shrink it below two thirds, which the random tail keeps from going much lower.
				assertTrue(level == 0 ? packed.length > data.length : packed.length < data.length * 2 / 3);
				// Empty input must still produce a stream that both decoders accept and that
				// yields zero bytes.
				byte empty[] = core.compressData(new byte[0]);
				assertEquals(0, core.decompressData(empty).length);
				assertEquals(0, jdkDecode(format, empty).length);
			}
	}

	@Test
	public void decodesJdkOutputAndReportsInputUsed() throws Exception {
		byte data[] = sample();
		for (int level : new int[] {0, 1, 9}) {
			Deflater deflater = new Deflater(level, true);
			deflater.setInput(data);
			deflater.finish();
			byte raw[] = new byte[data.length + 1000];
			// The buffer is 1000 bytes larger than the input, so one deflate call holds the whole
			// raw stream; the copy trims it to the length deflate returned.
			raw = Arrays.copyOf(raw, deflater.deflate(raw));
			assertArrayEquals(data, Codec.decompress(0, raw, 0, raw.length));
		}
		ByteArrayOutputStream zlib = new ByteArrayOutputStream(), gzip = new ByteArrayOutputStream();
		try (OutputStream out = new DeflaterOutputStream(zlib)) {
			out.write(data);
		}
		try (OutputStream out = new GZIPOutputStream(gzip)) {
			out.write(data);
		}
		assertArrayEquals(data, core(1, 6, true).decompressData(zlib.toByteArray()));
		// Two identical gzip members are joined. One Codec decode must stop after the first and
		// report its length as input used, while decompressData must loop on and return both,
		// twice the data length.
		byte member[] = gzip.toByteArray(), twice[] = Arrays.copyOf(member, member.length * 2);
		System.arraycopy(member, 0, twice, member.length, member.length);
		Codec codec = new Codec(null, null);
		codec.setMode(2);
		codec.setDecodeInput(twice, 0, twice.length);
		codec.decode();
		assertArrayEquals(data, codec.getDecoded());
		assertEquals(member.length, codec.getInputUsed());
		assertEquals(2 * data.length, core(2, 6, true).decompressData(twice).length);
	}

	@Test
	public void badInputEndsInDecodeException() {
		byte data[] = sample();
		for (int format = 0; format < 3; format++) {
			ZipstreamCore core = core(format, 6, true);
			byte packed[] = core.compressData(data);
			byte corrupted[] = packed.clone();
			corrupted[packed.length / 2] ^= 0x55;
			// The bad inputs are a stream cut by 9 bytes, one with a middle byte XORed with 0x55,
			// plain text and an empty array.
			byte bad[][] = {Arrays.copyOf(packed, packed.length - 9), corrupted, "not compressed at all".getBytes(), {}};
			for (int i = 0; i < bad.length; i++)
				try {
					// Raw deflate is exempt from the corrupted case; because continue runs inside
					// the try, that case reaches neither fail nor the catch.
					if (format == 0 && i == 1)
						continue;
					core.decompressData(bad[i]);
					fail("format " + format + " input " + i);
				} catch (DecodeException expected) {
				}
		}
	}

	@Test
	public void streamsCloseTheBaseStreamOnlyWhenAsked() throws Exception {
		byte data[] = sample();
		for (boolean closeBase : new boolean[] {true, false}) {
			// The flags live in an array so the anonymous base streams can set them: index 0
			// records the output base closing, index 1 the input base.
			boolean closed[] = new boolean[2];
			ByteArrayOutputStream base = new ByteArrayOutputStream() {
				public void close() {
					closed[0] = true;
				}
			};
			ZipstreamCore core = core(2, 6, closeBase);
			OutputStream out = core.getCompressionStream(base);
			out.write(data, 0, 1000);
			// Two writes check that close compresses everything buffered, not only the last write.
			out.write(data, 1000, data.length - 1000);
			out.close();
			assertEquals(closeBase, closed[0]);
			assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(base.toByteArray())).readAllBytes());
			InputStream in = core.getDecompressionStream(new ByteArrayInputStream(base.toByteArray()) {
				public void close() {
					closed[1] = true;
				}
			});
			// A single-byte read starts the lazy decode, and the remaining bytes must follow from
			// the same decoded buffer.
			assertEquals(data[0] & 0xff, in.read());
			assertArrayEquals(Arrays.copyOfRange(data, 1, data.length), in.readAllBytes());
			in.close();
			assertEquals(closeBase, closed[1]);
		}
	}
}
