/*
 * A single-file engine whose format depends on method. Method 1 writes through LzwOutputStream;
 * any other method builds a gzip member with Codec and inserts the name and time into it. Reading
 * looks at the signature, not at method: .Z data goes to ZCompressorInputStream, while gzip
 * headers are parsed into compressedName and compressedDate. Codec then inflates the gzip member
 * from position, and position moves past its trailer.
 */
package PrinoLia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

// RFC 1952 members, or Unix compress (.Z) for cmLZCCompress.
public class GzipEngine extends SingleFileEngine {

	private static final int GZIP[] = {0x1f, 0x8b}, LZC[] = {0x1f, 0x9d};

	private static final int FEXTRA = 4, FNAME = 8;

	private int level = 4, method;

	public GzipEngine(GzipEventSink sink, Object lock) {
		super(sink);
	}

	protected OutputStream encoder(OutputStream out, File source) throws IOException {
		if (method == 1)
			return new LzwOutputStream(out);
		// The name is compressedName when set, else the source file's name. The time is the
		// source's modification time in Unix seconds, or 0 without a source.
		String name = compressedName.length() > 0 ? compressedName : source != null ? source.getName() : "";
		long time = source != null ? source.lastModified() / 1000 : 0;
		// Data is buffered until close, because Codec needs the whole input to build the member.
		return new ByteArrayOutputStream() {
			public void close() throws IOException {
				byte member[] = Codec.compress(2, level, buf, 0, count);
				// Codec's header has no flags and a zero MTIME, so byte 3 gets FNAME and bytes 4-7
				// the little-endian seconds; for example, 0x01020304 is stored as 04 03 02 01.
				member[3] = (byte) (name.length() > 0 ? FNAME : 0);
				for (int i = 0; i < 4; i++)
					member[4 + i] = (byte) (time >> 8 * i);
				// The name is inserted after the fixed 10-byte header as ISO-8859-1 with a zero
				// terminator, followed by the compressed data and trailer. Closing this stream
				// also closes out.
				out.write(member, 0, 10);
				if (name.length() > 0) {
					out.write(name.getBytes(StandardCharsets.ISO_8859_1));
					out.write(0);
				}
				out.write(member, 10, member.length - 10);
				out.close();
			}
		};
	}

	// A .Z stream has no members to add to.
	public void append() {
		if (method == 1)
			error(new DecodeException(101, "Unix compress data has no members"), 0, getArchiveFile());
		else
			super.append();
	}

	protected void readHeader() {
		compressedName = "";
		compressedDate = 0;
		if (startsWith(LZC))
			return;
		expect(GZIP);
		// Flags sit at offset 3 and the little-endian MTIME at offsets 4-7 of the member starting
		// at position; the time is converted to milliseconds.
		int flags = byteAt(position + 3), p = position + 10;
		for (int i = 3; i >= 0; i--)
			compressedDate = compressedDate << 8 | byteAt(position + 4 + i);
		compressedDate *= 1000;
		if ((flags & FEXTRA) != 0)
			p += 2 + (byteAt(p) | byteAt(p + 1) << 8);
		if ((flags & FNAME) != 0) {
			int start = p;
			while (byteAt(p) != 0)
				p++;
			compressedName = new String(archive, start, p - start, StandardCharsets.ISO_8859_1);
		}
	}

	protected byte[] decode() throws IOException {
		readHeader();
		if (startsWith(LZC))
			return decodeStream(ZCompressorInputStream::new);
		Codec codec = new Codec(null, new Object());
		codec.setMode(2);
		codec.setDecodeInput(archive, position, archive.length - position);
		codec.decode();
		// Moving by the bytes Codec consumed leaves position at the next member, if there is one.
		position += codec.getInputUsed();
		return codec.getDecoded();
	}

	public void setCompressionLevel(int n) {
		level = n;
	}

	public int getCompressionLevel() {
		return level;
	}

	public void setCompressionMethod(int n) {
		method = n;
	}

	public int getCompressionMethod() {
		return method;
	}

	/**
	 * In milliseconds, and 0 for .Z data, whose header carries no date.
	 */
	public long getFileCompressedDate() {
		return compressedDate;
	}

	public void setFileCompressedName(String s) {
		compressedName = s;
	}

	public String getFileCompressedName() {
		return compressedName;
	}
}
