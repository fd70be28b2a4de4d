/*
 * Holds the whole archive or source in memory and leaves the member format to the encoder, decode
 * and readHeader hooks. write reads the entire source, encodes it into a byte buffer, and only
 * then writes that to archiveOutput or to the file, so a run aborted mid-copy writes nothing.
 * Reading loads the archive once into archive. position marks the next member and is moved by
 * decode, while index numbers members for the events, so successive extract calls walk the members
 * in turn.
 */
package PrinoLia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

// Compresses one file into an archive of members (.gz, .bz2, .Z) and extracts them; subclasses give the format.
public abstract class SingleFileEngine extends EngineBase {

	/**
	 * Slice size for copy: a 150000-byte source gives progress calls at 65536, 131072 and 150000.
	 */
	private static final int CHUNK = 65536;

	private String archiveFile = "", extractToPath = "", fileDecompressedName = "";

	private InputStream archiveInput, fileInput;

	private OutputStream archiveOutput;

	protected String compressedName = "";

	protected long compressedDate;

	/**
	 * Null until rewind loads it; setArchiveFile, setArchiveInputStream, write and fail clear it
	 * so the next read reloads.
	 */
	protected byte archive[];

	protected int position;

	private int index;

	protected interface Decoder {
		InputStream open(InputStream in) throws IOException;
	}

	protected SingleFileEngine(ZipComponent sink) {
		super(sink);
	}

	// The stream that writes one member to out; source is the file compressed, or null.
	protected abstract OutputStream encoder(OutputStream out, File source) throws IOException;

	// Decodes the member at position and moves position past it.
	protected abstract byte[] decode() throws IOException;

	// Reads the header of the member at position, leaving position.
	protected void readHeader() {
	}

	protected int byteAt(int p) {
		if (p >= archive.length)
			throw new DecodeException(130, "Unexpected end of data");
		return archive[p] & 255;
	}

	protected boolean startsWith(int magic[]) {
		for (int i = 0; i < magic.length; i++)
			if (byteAt(position + i) != magic[i])
				return false;
		return true;
	}

	protected void expect(int magic[]) {
		if (!startsWith(magic))
			throw new DecodeException(101, "Unknown archive format");
	}

	/**
	 * After the decoder reads to its end, available() counts the bytes it left, so position lands
	 * past the member: 1000 bytes with 400 left gives 600. Bytes the decoder buffers ahead count
	 * as consumed.
	 */
	protected byte[] decodeStream(Decoder decoder) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(archive, position, archive.length - position);
		byte data[] = decoder.open(in).readAllBytes();
		position = archive.length - in.available();
		return data;
	}

	public String getArchiveFile() {
		return archiveFile;
	}

	public void setArchiveFile(String s) {
		archiveFile = s;
		archive = null;
	}

	public String getExtractToPath() {
		return extractToPath;
	}

	public void setExtractToPath(String s) {
		extractToPath = s;
	}

	public String getFileDecompressedName() {
		return fileDecompressedName;
	}

	public void setFileDecompressedName(String s) {
		fileDecompressedName = s;
	}

	public void setArchiveInputStream(InputStream s) {
		archiveInput = s;
		archive = null;
	}

	public void setArchiveOutputStream(OutputStream s) {
		archiveOutput = s;
	}

	public void setFileInputStream(InputStream s) {
		fileInput = s;
	}

	public boolean isHasMoreData() {
		return archive != null && position < archive.length;
	}

	public void compress() {
		write(false);
	}

	public void append() {
		write(true);
	}

	private void write(boolean append) {
		aborted = false;
		archive = null;
		// A true beginFile, or a handler setting aborted, cancels before the source is read.
		if (beginFile(0) || aborted)
			return;
		File source = fileInput == null ? new File(fileDecompressedName) : null;
		try {
			byte data[] = fileInput != null ? fileInput.readAllBytes() : Files.readAllBytes(source.toPath());
			// overwriteTarget is asked only when a new file would replace the archive; a null
			// answer ends the call quietly.
			File file = archiveOutput != null || append ? new File(archiveFile) : overwriteTarget(new File(archiveFile), true);
			if (file == null)
				return;
			ByteArrayOutputStream member = new ByteArrayOutputStream();
			OutputStream out = encoder(member, source);
			copy(data, out, fileDecompressedName);
			if (aborted)
				return;
			// Closing flushes the encoder's trailing bytes into member; a ByteArrayOutputStream
			// needs no closing itself.
			out.close();
			if (archiveOutput != null) {
				member.writeTo(archiveOutput);
				archiveOutput.flush();
			} else
				try (OutputStream target = new FileOutputStream(file, append)) {
					member.writeTo(target);
				}
			endFile(0);
		} catch (IOException e) {
			error(new DecodeException(e), 0, fileDecompressedName);
		}
	}

	private void copy(byte data[], OutputStream out, String name) throws IOException {
		// out is null when extracting, so only progress is reported; a handler that sets aborted
		// stops the loop.
		for (int done = 0; done < data.length && !aborted;) {
			int n = Math.min(CHUNK, data.length - done);
			if (out != null)
				out.write(data, done, n);
			done += n;
			progress(ByteUtils.copyRange(data, done - n, n), name, done, data.length);
		}
	}

	// Opens the archive, or starts it over after its last member.
	private boolean rewind() {
		// On a first load, position is set to the end so the check below wraps it to member 0;
		// otherwise the next member follows on.
		aborted = false;
		try {
			if (archive == null) {
				archive = archiveInput != null ? archiveInput.readAllBytes() : Files.readAllBytes(Paths.get(archiveFile));
				position = archive.length;
			}
			if (position >= archive.length)
				position = index = 0;
			return true;
		} catch (IOException e) {
			fail(new DecodeException(e));
			return false;
		}
	}

	private void fail(DecodeException e) {
		archive = null;
		error(e, index, archiveFile);
	}

	public void scan() {
		if (rewind())
			try {
				readHeader();
			} catch (DecodeException e) {
				fail(e);
			}
	}

	/**
	 * A fresh previous array means a single extraction never appends to an earlier member's file.
	 */
	public void extract() {
		if (rewind())
			extractMember(new File[2]);
	}

	// Members that go to the same file as the one before are appended to it.
	public void extractAll() {
		if (!rewind())
			return;
		position = index = 0;
		File previous[] = new File[2];
		do
			extractMember(previous);
		while (isHasMoreData() && !aborted);
	}

	// previous holds the target of the member before and the file it went to.
	private void extractMember(File previous[]) {
		// decode runs even for a skipped member so that position moves past it.
		boolean skip = beginFile(index) || aborted;
		byte data[];
		try {
			data = decode();
		} catch (IOException e) {
			fail(new DecodeException(e));
			return;
		} catch (DecodeException e) {
			fail(e);
			return;
		}
		File target = skip ? null : target();
		// Consecutive members with the same target share one file: two unnamed members of a.gz
		// both go to a, the second appended, with no second overwrite question.
		boolean append = target != null && target.equals(previous[0]);
		File file = target == null ? null : append ? previous[1] : overwriteTarget(target, true);
		if (skip || target != null && file == null) {
			index++;
			return;
		}
		try {
			copy(data, null, file != null ? file.getPath() : compressedName);
			if (file != null && !aborted) {
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file, append)) {
					out.write(data);
				}
				if (compressedDate != 0)
					file.setLastModified(compressedDate);
			}
		} catch (IOException e) {
			fail(new DecodeException(e));
			return;
		}
		if (!aborted)
			endFile(index);
		index++;
		previous[0] = target;
		previous[1] = file;
	}

	// FileDecompressedName, else the stored name or the archive's name less its suffix, under ExtractToPath.
	private File target() {
		// For archive logs/app.gz with no stored name and no ExtractToPath this gives logs/app; a
		// name with no dot, such as data, gives data.out. Stream input with no stored name yields
		// null, and the member is only reported.
		if (fileDecompressedName.length() > 0)
			return new File(fileDecompressedName);
		String name = new File(compressedName).getName();
		File archived = new File(archiveFile).getAbsoluteFile();
		if (name.length() == 0) {
			if (archiveInput != null)
				return null;
			name = archived.getName();
			name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name + ".out";
		}
		return new File(extractToPath.length() > 0 ? new File(extractToPath) : archiveInput != null ? null : archived.getParentFile(), name);
	}
}
