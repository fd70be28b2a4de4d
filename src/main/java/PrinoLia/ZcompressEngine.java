/*
 * Adapts the single-file engine to the Unix compress (.Z) format. Output passes through
 * LzwOutputStream, and decoding hands the Commons Compress ZCompressorInputStream constructor to
 * decodeStream.
 */
package PrinoLia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

public class ZcompressEngine extends SingleFileEngine {

	public ZcompressEngine(ZcompressEventSink sink, Object lock) {
		super(sink);
	}

	protected OutputStream encoder(OutputStream out, File source) throws IOException {
		return new LzwOutputStream(out);
	}

	protected byte[] decode() throws IOException {
		return decodeStream(ZCompressorInputStream::new);
	}
}
