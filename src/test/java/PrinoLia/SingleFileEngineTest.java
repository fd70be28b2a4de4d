/*
 * Tests the single-stream engines for gzip, Unix compress and bzip2, where an archive is a run of
 * members rather than a list of named entries. gzipEngine() builds a GzipEngine whose listener
 * logs each event into events and answers from the fields skip, keep, rename, ignore and abort.
 * Each test steers the engine by setting those fields before a call. extract reads one member per
 * call, with isHasMoreData telling whether another follows, and extractAll joins all members into
 * one file. The data comes from text(), so a given size and symbol count always give the same
 * bytes.
 */
package PrinoLia;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import telrifen.*;

public class SingleFileEngineTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final List<String> events = new ArrayList<>();

	/**
	 * Answers the listener gives: skip a member, keep an existing file rather than overwrite it,
	 * ignore an error, and abort from the progress event.
	 */
	private boolean skip, keep, ignore, abort;

	/**
	 * When set, the overwrite event sends the output to this path instead.
	 */
	private String rename;

	/**
	 * Set by gzipEngine() so the progress listener can abort the engine that raised the event.
	 */
	private GzipEngine engine;

	private GzipEngine gzipEngine() throws Exception {
		Gzip gzip = new Gzip();
		gzip.addGzipEventListener(new DefaultGzipEventListener() {
			public void beginFile(GzipBeginFileEvent e) {
				events.add("begin" + e.index);
				e.skip = skip;
			}

			public void endFile(GzipEndFileEvent e) {
				events.add("end" + e.index);
			}

			public void progress(GzipProgressEvent e) {
				events.add("progress" + e.percentProcessed);
				if (abort)
					engine.abort();
			}

			public void overwrite(GzipOverwriteEvent e) {
				events.add("overwrite");
				e.overwrite = !keep;
				if (rename != null)
					e.filename = rename;
			}

			public void error(GzipErrorEvent e) {
				events.add("error" + e.errorCode);
				e.ignore = ignore;
			}
		});
		return engine = new GzipEngine(gzip, gzip);
	}

	/**
	 * Random is seeded with size, so the output repeats. Few symbols, such as four, make the data
	 * compress well, which the size check in the first test needs.
	 */
	private static byte[] text(int size, int symbols) {
		Random random = new Random(size);
		byte data[] = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) ('a' + random.nextInt(symbols));
		return data;
	}

	private String path(String name) {
		return new File(dir.getRoot(), name).getPath();
	}

	private String file(String name, byte data[]) throws IOException {
		return Files.write(new File(dir.getRoot(), name).toPath(), data).toString();
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(name).toPath());
	}

	private static byte[] gzip(byte data[]) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		}
		return out.toByteArray();
	}

	@Test
	public void gzipCompressesWithNameAndDateAndReadsMembersOneByOne() throws Exception {
		GzipEngine engine = gzipEngine();
		byte first[] = text(150000, 4), second[] = "second".getBytes();
		String source = file("notes.txt", first);
		// The modification time is set so the date in the gzip header can be compared after scan.
		new File(source).setLastModified(1500000000000L);
		engine.setFileDecompressedName(source);
		engine.setArchiveFile(path("notes.gz"));
		engine.compress();
		// Four symbols carry two bits of information per byte, so the output must come in under a
		// third of the input.
		assertTrue(new File(path("notes.gz")).length() < first.length / 3);
		// Progress is reported every 65536 bytes, rounded down: 65536 of 150000 is 43 percent,
		// 131072 is 87 percent, then 100 at the end.
		assertEquals(Arrays.asList("begin0", "progress43", "progress87", "progress100", "end0"), events);
		assertArrayEquals(first, new GZIPInputStream(new FileInputStream(path("notes.gz"))).readAllBytes());
		engine.scan();
		// The header stores only the file name, without its folder.
		assertEquals("notes.txt", engine.getFileCompressedName());
		assertEquals(1500000000000L, engine.getFileCompressedDate());

		engine.setArchiveFile(file("two.gz", gzip(first)));
		engine.setFileDecompressedName(file("second.txt", second));
		// An empty compressed name makes append store the source file name, as the later scan
		// shows for the second member.
		engine.setFileCompressedName("");
		engine.append();
		// GZIPInputStream reads concatenated members as one stream, so both texts come back
		// joined.
		assertArrayEquals((new String(first) + "second").getBytes(), new GZIPInputStream(new FileInputStream(path("two.gz"))).readAllBytes());
		engine.setFileDecompressedName("");
		engine.setExtractToPath(path("out"));
		engine.scan();
		// The member written by the JDK has no stored name, so extract names the output after the
		// archive without .gz, which gives out/two.
		assertEquals("", engine.getFileCompressedName());
		engine.extract();
		assertTrue(engine.isHasMoreData());
		engine.scan();
		assertEquals("second.txt", engine.getFileCompressedName());
		engine.extract();
		assertFalse(engine.isHasMoreData());
		assertArrayEquals(first, read(path("out/two")));
		assertArrayEquals(second, read(path("out/second.txt")));

		engine.setFileDecompressedName(path("all"));
		// With a decompressed name set, extractAll writes every member into that one file.
		engine.extractAll();
		assertArrayEquals((new String(first) + "second").getBytes(), read(path("all")));
	}

	@Test
	public void lzcAndZcompressWriteTheUnixCompressFormat() throws Exception {
		byte data[] = text(600000, 16);
		GzipEngine engine = gzipEngine();
		// cmLZCCompress switches GzipEngine to the Unix compress format, which commons-compress
		// reads back.
		engine.setCompressionMethod(Gzip.cmLZCCompress);
		engine.setFileDecompressedName(file("data", data));
		engine.setArchiveFile(path("data.Z"));
		engine.compress();
		assertArrayEquals(data, new ZCompressorInputStream(new FileInputStream(path("data.Z"))).readAllBytes());
		try {
			// append is refused with code 101 for this method.
			engine.append();
			fail();
		} catch (DecodeException e) {
			assertEquals(101, e.getCode());
		}

		Zcompress z = new Zcompress();
		ZcompressEngine zEngine = new ZcompressEngine(z, z);
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		zEngine.setFileInputStream(new ByteArrayInputStream(data));
		zEngine.setArchiveOutputStream(archive);
		zEngine.compress();
		// ZcompressEngine writing to streams gives output byte-identical to GzipEngine in LZC
		// mode.
		assertArrayEquals(read(path("data.Z")), archive.toByteArray());
		zEngine.setArchiveInputStream(new ByteArrayInputStream(archive.toByteArray()));
		zEngine.setFileDecompressedName(path("z.out"));
		zEngine.extract();
		assertArrayEquals(data, read(path("z.out")));
		// GzipEngine with the LZC method also extracts the .Z file.
		engine.setArchiveFile(path("data.Z"));
		engine.setFileDecompressedName(path("gz.out"));
		engine.extract();
		assertArrayEquals(data, read(path("gz.out")));
	}

	@Test
	public void bzip2MembersAreConcatenatedStreams() throws Exception {
		Bzip2 bzip2 = new Bzip2();
		int ends[] = {0};
		bzip2.addBzip2EventListener(new DefaultBzip2EventListener() {
			public void endFile(Bzip2EndFileEvent e) {
				ends[0]++;
			}
		});
		Bzip2Engine engine = new Bzip2Engine(bzip2, bzip2);
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		// Each loop pass closes its own compressor, so the buffer holds two complete bzip2 streams
		// back to back.
		for (String text : new String[] {"one ", "two"})
			try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(archive)) {
				out.write(text.getBytes());
			}
		engine.setArchiveInputStream(new ByteArrayInputStream(archive.toByteArray()));
		engine.setFileDecompressedName(path("one"));
		engine.extract();
		assertTrue(engine.isHasMoreData());
		engine.setFileDecompressedName(path("two"));
		engine.extract();
		assertFalse(engine.isHasMoreData());
		assertEquals("one ", new String(read(path("one"))));
		assertEquals("two", new String(read(path("two"))));
		engine.setFileDecompressedName(path("both"));
		engine.extractAll();
		assertEquals("one two", new String(read(path("both"))));
		// Four end events: one for each of the two single extracts and two more from extractAll.
		assertEquals(4, ends[0]);

		engine.setFileInputStream(new ByteArrayInputStream("three".getBytes()));
		engine.setArchiveOutputStream(archive);
		engine.compress();
		// compress adds a third stream to the same buffer, and reading with decompressConcatenated
		// set returns all three texts.
		assertEquals("one twothree", new String(new BZip2CompressorInputStream(new ByteArrayInputStream(archive.toByteArray()), true).readAllBytes()));
	}

	@Test
	public void listenersSkipKeepRenameIgnoreAndAbort() throws Exception {
		GzipEngine engine = gzipEngine();
		byte big[] = text(200000, 4);
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		// Member 0 holds first and member 1 holds the large text.
		two.write(gzip("first".getBytes()));
		two.write(gzip(big));
		engine.setArchiveFile(file("two.gz", two.toByteArray()));
		String target = file("out", "old".getBytes());
		engine.setFileDecompressedName(target);
		skip = true;
		// A skipped member raises no overwrite event, and the next call moves on to member 1.
		engine.extract();
		assertTrue(engine.isHasMoreData());
		skip = false;
		keep = true;
		// Member 1 meets the existing file, the overwrite is declined, so the file still reads
		// old, and no member follows.
		engine.extract();
		assertFalse(engine.isHasMoreData());
		assertEquals("old", new String(read(target)));
		keep = false;
		rename = path("renamed");
		// After the last member, extract starts again at member 0, and rename redirects its
		// output.
		engine.extract();
		assertEquals("first", new String(read(rename)));
		assertEquals(Arrays.asList("begin0", "begin1", "overwrite", "begin0", "overwrite", "progress100", "end0"), events);

		events.clear();
		abort = true;
		engine.setFileDecompressedName(file("big", "old".getBytes()));
		engine.extract();
		// Member 1 is 200000 bytes, so the first progress is 65536 of 200000, 32 percent. Aborting
		// there leaves the existing file untouched, with no end event.
		assertEquals(Arrays.asList("begin1", "overwrite", "progress32"), events);
		assertEquals("old", new String(read(path("big"))));

		engine.setArchiveFile(file("bad.gz", Arrays.copyOf(gzip(big), 1000)));
		try {
			engine.extract();
			fail();
		} catch (DecodeException e) {
			// A member cut to 1000 bytes fails with code 130.
			assertEquals(130, e.getCode());
		}
		ignore = true;
		engine.scan();
		engine.extract();
		assertFalse(engine.isHasMoreData());
		// With ignore set, scan and extract each report error 130 at member 0 and carry on, and
		// nothing is left to read.
		assertEquals(Arrays.asList("begin1", "overwrite", "progress32", "begin0", "error130", "begin0", "error130"), events);
		engine.setFileDecompressedName(path("big"));
		engine.setArchiveFile(rename);
		// abort is still set, so the progress event aborts compress, and the existing archive
		// keeps its old content.
		engine.compress();
		assertEquals("first", new String(read(rename)));

		abort = false;
		events.clear();
		engine.setArchiveFile(path("two.gz"));
		engine.setFileDecompressedName(target);
		engine.extractAll();
		assertEquals("first" + new String(big), new String(read(rename)));
		// rename is still set, so extractAll writes both members there and asks about overwriting
		// only once, for the single joined file.
		assertEquals(1, Collections.frequency(events, "overwrite"));
	}
}
