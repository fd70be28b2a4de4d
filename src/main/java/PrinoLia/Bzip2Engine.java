/*
 * A single-file bzip2 engine. Compression wraps the output in Commons Compress's
 * BZip2CompressorOutputStream. Decoding first checks the "BZh" signature, then reads through
 * BZip2CompressorInputStream with decompressConcatenated false, so only the first bzip2 stream is
 * read.
 */
package PrinoLia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

public class Bzip2Engine extends SingleFileEngine {

	private static final int MAGIC[] = {'B', 'Z', 'h'};

	public Bzip2Engine(ZipComponent sink, Object lock) {
		super(sink);
	}

	protected OutputStream encoder(OutputStream out, File source) throws IOException {
		return new BZip2CompressorOutputStream(out);
	}

	protected void readHeader() {
		expect(MAGIC);
	}

	protected byte[] decode() throws IOException {
		readHeader();
		return decodeStream(in -> new BZip2CompressorInputStream(in, false));
	}
}
