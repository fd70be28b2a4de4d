/*
 * Compresses and decompresses whole byte arrays or streams through Codec, using a format, a level
 * and a base-stream close policy held as fields. compressData and decompressData use the current
 * field values on every call. The stream factories instead copy the values when the stream is
 * made, so setter calls made later do not reach a stream already handed out. Both streams work on
 * whole buffers: the output stream compresses only on close, and the input stream reads the entire
 * base stream on the first read.
 */
package PrinoLia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZipstreamCore extends EngineBase {

	private boolean closeBaseStream = true;

	/**
	 * Default level used by compressData and by the compression streams until setCompressionLevel
	 * changes it.
	 */
	private int compressionLevel = 4;

	private int streamFormat;

	public ZipstreamCore(Object sink, Object lock) {
		super(null);
	}

	public boolean isCloseBaseStream() {
		return closeBaseStream;
	}

	public void setCloseBaseStream(boolean closeBaseStream) {
		this.closeBaseStream = closeBaseStream;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public int getStreamFormat() {
		return streamFormat;
	}

	public void setStreamFormat(int streamFormat) {
		this.streamFormat = streamFormat;
	}

	public byte[] compressData(byte data[]) {
		return Codec.compress(streamFormat, compressionLevel, data, 0, data.length);
	}

	public byte[] decompressData(byte data[]) throws DecodeException {
		return decompress(streamFormat, data);
	}

	// A gzip stream may hold several members, one after the other.
	static byte[] decompress(int format, byte data[]) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Codec codec = new Codec(null, null);
		codec.setMode(format);
		// The first pass always runs, even on empty input, so a bad or empty stream reaches
		// decode. Only format 2 repeats, and only while unread bytes remain and the next one is
		// 0x1f; p then advances by the input the last member used. For example, two 500-byte
		// members give passes at p = 0 and p = 500, and the loop stops at 1000.
		for (int p = 0; p == 0 || format == 2 && p < data.length && data[p] == 0x1f; p += codec.getInputUsed()) {
			codec.setDecodeInput(data, p, data.length - p);
			codec.decode();
			out.writeBytes(codec.getDecoded());
		}
		return out.toByteArray();
	}

	// Buffers what is written and compresses it on close.
	public OutputStream getCompressionStream(final OutputStream base) {
		// Settings are copied here, so a stream already made keeps the format and level it was
		// created with.
		final int format = streamFormat, level = compressionLevel;
		final boolean closeBase = closeBaseStream;
		return new ByteArrayOutputStream() {
			private boolean closed;

			public void close() throws IOException {
				if (closed)
					return;
				// The flag makes a second close a no-op; without it each close would write another
				// compressed copy of the buffer to base.
				closed = true;
				// buf and count are the ByteArrayOutputStream fields holding everything written so
				// far; it is compressed in one piece here.
				base.write(Codec.compress(format, level, buf, 0, count));
				if (closeBase)
					base.close();
				else
					base.flush();
			}
		};
	}

	// Reads and decompresses the whole base stream on the first read.
	public InputStream getDecompressionStream(final InputStream base) {
		final int format = streamFormat;
		final boolean closeBase = closeBaseStream;
		return new InputStream() {
			private InputStream data;

			private InputStream data() throws IOException {
				if (data == null) {
					// Decoding starts on the first read, not at creation, and it consumes the base
					// stream to its end.
					data = new ByteArrayInputStream(decompress(format, base.readAllBytes()));
				}
				return data;
			}

			public int read() throws IOException {
				return data().read();
			}

			public int read(byte b[], int off, int len) throws IOException {
				return data().read(b, off, len);
			}

			public void close() throws IOException {
				// Close never touches the decoded buffer; it only closes base when closeBaseStream
				// was true at creation.
				if (closeBase)
					base.close();
			}
		};
	}
}
