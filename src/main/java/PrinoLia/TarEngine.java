/*
 * Lists, extracts, creates, appends to and deletes from tar archives through Commons Compress,
 * compressing the whole tar stream when useGzipCompression is set. read walks the archive from
 * archiveFile or archiveInputStream, rebuilds files with one TarEntry per header, and extracts the
 * entries whose names match a pattern. write always produces a complete new archive: it copies the
 * kept entries of the old one, then adds the new ones, through a temporary file beside the target
 * unless archiveOutputStream is set. files is shared: includeFiles fills it for compress, and read
 * and append replace it.
 */
package PrinoLia;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;

public class TarEngine extends EngineBase {

	private static final String ENCODING = "UTF-8";

	private static final int GZIP_LEVEL = 6;

	private static final LinkOption NOFOLLOW = LinkOption.NOFOLLOW_LINKS;

	private String archiveFile = "";

	private String excludedFiles = "";

	private String extractToPath = "";

	private boolean overwriteFiles = true;

	private boolean recurseSubdirectories = true;

	private boolean useGzipCompression;

	private InputStream archiveInputStream;

	private OutputStream archiveOutputStream;

	private final Vector files = new Vector();

	public TarEngine(TarEventSink sink, Object lock) {
		super(sink);
	}

	public String getArchiveFile() {
		return archiveFile;
	}

	public void setArchiveFile(String archiveFile) {
		this.archiveFile = archiveFile;
	}

	public String getExcludedFiles() {
		return excludedFiles;
	}

	public void setExcludedFiles(String excludedFiles) {
		this.excludedFiles = excludedFiles;
	}

	public String getExtractToPath() {
		return extractToPath;
	}

	public void setExtractToPath(String extractToPath) {
		this.extractToPath = extractToPath;
	}

	public List getFiles() {
		return files;
	}

	public boolean isOverwriteFiles() {
		return overwriteFiles;
	}

	public void setOverwriteFiles(boolean overwriteFiles) {
		this.overwriteFiles = overwriteFiles;
	}

	public boolean isRecurseSubdirectories() {
		return recurseSubdirectories;
	}

	public void setRecurseSubdirectories(boolean recurseSubdirectories) {
		this.recurseSubdirectories = recurseSubdirectories;
	}

	public boolean isUseGzipCompression() {
		return useGzipCompression;
	}

	public void setUseGzipCompression(boolean useGzipCompression) {
		this.useGzipCompression = useGzipCompression;
	}

	public void setArchiveInputStream(InputStream archiveInputStream) {
		this.archiveInputStream = archiveInputStream;
	}

	public void setArchiveOutputStream(OutputStream archiveOutputStream) {
		this.archiveOutputStream = archiveOutputStream;
	}

	public void reset() {
		files.clear();
		archiveFile = excludedFiles = extractToPath = "";
		overwriteFiles = recurseSubdirectories = true;
		useGzipCompression = aborted = false;
		archiveInputStream = null;
		archiveOutputStream = null;
	}

	/**
	 * excludedFiles and recurseSubdirectories are read at call time, so set them before calling;
	 * collectFiles yields pairs of a disk file and its archive name.
	 */
	public void includeFiles(String patterns) {
		List found = new ArrayList();
		collectFiles(patterns, excludedFiles, recurseSubdirectories, found);
		files.clear();
		for (int i = 0; i < found.size(); i++) {
			Object pair[] = (Object[]) found.get(i);
			files.add(new TarEntry((String) pair[1], ((File) pair[0]).getPath()));
		}
	}

	public void scan() {
		read(null);
	}

	public void extract(String pattern) {
		read(pattern);
	}

	public void extractAll() {
		read("*");
	}

	/**
	 * keep is false, so an existing archive is replaced; files is passed as added, so headerOf
	 * updates its entries in place.
	 */
	public void compress() {
		write(false, null, files);
	}

	public void append(String archivePath, String data) {
		TarEntry entry = new TarEntry(archivePath);
		entry.stream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
		write(true, null, Arrays.asList(entry));
	}

	/**
	 * A non-null pattern makes write open the old archive even when archiveFile does not exist, so
	 * that case fails with an I/O error.
	 */
	public void delete(String pattern) {
		write(true, pattern, new ArrayList());
	}

	// Lists the archive into Files, extracting the entries that match pattern (none when null).
	private void read(String pattern) {
		aborted = false;
		files.clear();
		// Directory times are set after all entries are written, because writing files into a
		// directory changes its modification time.
		List dirs = new ArrayList();
		TarArchiveInputStream in = null;
		try {
			in = openInput();
			for (TarArchiveEntry header; !aborted && (header = in.getNextEntry()) != null;) {
				TarEntry entry = entryOf(header);
				files.add(entry);
				if (pattern != null && matchesAny(pattern, entry.compressedName))
					extractEntry(in, entry, files.size() - 1, dirs);
			}
			// Tar data comes in 512-byte blocks, so a byte count that is not a whole number of
			// blocks fails with code -1.
			if (!aborted && in.getBytesRead() % 512 != 0)
				throw new DecodeException(-1, "Truncated archive");
			for (int i = dirs.size() - 1; i >= 0; i--)
				applyAttributes((TarEntry) dirs.get(i));
		} catch (IOException e) {
			throw fail(e);
		} finally {
			// A caller's stream is left open; only a stream opened here is closed.
			if (archiveInputStream == null)
				close(in);
		}
	}

	/**
	 * Compressed input is read wholly into memory and decompressed before tar parsing; a file
	 * opened here is closed at once.
	 */
	private TarArchiveInputStream openInput() throws IOException {
		InputStream in = archiveInputStream != null ? archiveInputStream : new BufferedInputStream(new FileInputStream(archiveFile));
		if (useGzipCompression) {
			byte data[];
			try {
				data = in.readAllBytes();
			} finally {
				if (in != archiveInputStream)
					in.close();
			}
			in = new ByteArrayInputStream(ZipstreamCore.decompress(2, data));
		}
		return new TarArchiveInputStream(in, ENCODING);
	}

	/**
	 * Directory names get a trailing '/', which extractEntry and headerOf use to recognise
	 * directories; decompressedSize takes the real size, which can differ for sparse entries.
	 */
	private static TarEntry entryOf(TarArchiveEntry header) {
		String name = header.getName();
		TarEntry entry = new TarEntry(header.isDirectory() && !name.endsWith("/") ? name + "/" : name);
		entry.compressedDate = header.getModTime().getTime();
		entry.compressedSize = header.getSize();
		entry.decompressedSize = header.getRealSize();
		entry.permissions = permissions(header.getMode());
		if (header.isSymbolicLink())
			entry.symLinkName = header.getLinkName();
		else if (header.isLink())
			entry.hardLinkName = header.getLinkName();
		return entry;
	}

	/**
	 * A true beginFile skips the entry, which stays listed. File data is buffered fully before the
	 * target is touched, so an abort mid-copy leaves the disk unchanged. An existing file is
	 * deleted first so a link can be created in its place. A hard link points to its target under
	 * the extraction folder and gets no attributes of its own. I/O errors are reported through
	 * error and reading goes on.
	 */
	private void extractEntry(TarArchiveInputStream in, TarEntry entry, int index, List dirs) throws IOException {
		if (beginFile(index) || aborted)
			return;
		File target = target(entry.compressedName);
		try {
			if (entry.compressedName.endsWith("/")) {
				Files.createDirectories(target.toPath());
				entry.decompressedName = target.getPath();
				dirs.add(entry);
			} else if ((target = overwriteTarget(target, overwriteFiles)) != null) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				copy(in, data, entry.compressedName, entry.decompressedSize);
				if (aborted)
					return;
				Path path = target.toPath();
				if (path.getParent() != null)
					Files.createDirectories(path.getParent());
				Files.deleteIfExists(path);
				entry.decompressedName = target.getPath();
				if (entry.symLinkName.length() > 0)
					Files.createSymbolicLink(path, Paths.get(entry.symLinkName));
				else if (entry.hardLinkName.length() > 0)
					Files.createLink(path, target(entry.hardLinkName).toPath());
				else
					Files.write(path, data.toByteArray());
				if (entry.hardLinkName.length() == 0)
					applyAttributes(entry);
			}
		} catch (IOException e) {
			error(fail(e), index, entry.compressedName);
			return;
		}
		endFile(index);
	}

	private File target(String name) {
		return new File(extractToPath.length() > 0 ? extractToPath : ".", name);
	}

	/**
	 * Permissions are not set on symlinks, and file systems without POSIX support skip them; times
	 * use NOFOLLOW and change only the modification time.
	 */
	private static void applyAttributes(TarEntry entry) throws IOException {
		Path path = Paths.get(entry.decompressedName);
		if (entry.symLinkName.length() == 0)
			try {
				Files.setPosixFilePermissions(path, PosixFilePermissions.fromString(entry.permissions));
			} catch (UnsupportedOperationException e) {
			}
		Files.getFileAttributeView(path, BasicFileAttributeView.class, NOFOLLOW).setTimes(FileTime.fromMillis(entry.compressedDate), null, null);
	}

	// Writes the archive: the entries of the present one (when keep) not matching deleted, then added.
	private void write(boolean keep, String deleted, List added) {
		aborted = false;
		List written = new ArrayList();
		File temp = null;
		OutputStream dest = archiveOutputStream;
		TarArchiveInputStream in = null;
		try {
			// The old archive must stay readable while kept entries are copied from it, so output
			// goes to a temporary file in its folder first.
			if (dest == null) {
				temp = File.createTempFile("tar", null, new File(archiveFile).getAbsoluteFile().getParentFile());
				dest = new FileOutputStream(temp);
			}
			ByteArrayOutputStream buffer = useGzipCompression ? new ByteArrayOutputStream() : null;
			TarArchiveOutputStream out = new TarArchiveOutputStream(buffer != null ? buffer : dest, ENCODING);
			// PAX headers carry long names, large numbers and non-ASCII names.
			out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
			out.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
			out.setAddPaxHeadersForNonAsciiNames(true);
			// With nothing to read, append to a missing archive creates a new one.
			if (keep && (archiveInputStream != null || deleted != null || new File(archiveFile).exists())) {
				in = openInput();
				for (TarArchiveEntry header; !aborted && (header = in.getNextEntry()) != null;)
					if (deleted == null || !matchesAny(deleted, header.getName())) {
						TarEntry entry = entryOf(header);
						// A sparse entry is rewritten as a regular entry holding its data as read,
						// buffered by headerOf.
						if (header.isSparse()) {
							entry.stream = in;
							header = headerOf(entry);
						}
						out.putArchiveEntry(header);
						copy(entry.stream != null ? entry.stream : in, out, null, 0);
						out.closeArchiveEntry();
						written.add(entry);
					}
			}
			// Added entries are numbered for events after the kept ones.
			int base = written.size();
			for (int i = 0; i < added.size() && !aborted; i++) {
				TarEntry entry = (TarEntry) added.get(i);
				if (beginFile(base + i) || aborted)
					continue;
				TarArchiveEntry header;
				InputStream data;
				try {
					header = headerOf(entry);
					// Zero-size entries such as directories and links have no data stream; a
					// header failure reports the error and skips only that entry.
					data = header.getSize() == 0 ? null : entry.stream != null ? entry.stream : new FileInputStream(entry.decompressedName);
				} catch (IOException e) {
					error(fail(e), base + i, entry.compressedName);
					continue;
				}
				out.putArchiveEntry(header);
				if (data != null)
					try {
						copy(data, out, header.getName(), header.getSize());
					} finally {
						data.close();
					}
				// An abort returns before finish, and finally deletes the temporary file, so
				// archiveFile is left untouched.
				if (aborted)
					break;
				out.closeArchiveEntry();
				written.add(entry);
				endFile(base + i);
			}
			if (aborted)
				return;
			out.finish();
			if (buffer != null) {
				byte tar[] = buffer.toByteArray();
				dest.write(Codec.compress(2, GZIP_LEVEL, tar, 0, tar.length));
			}
			dest.flush();
			// The temporary file is copied over the archive's contents rather than renamed.
			if (temp != null) {
				dest.close();
				try (OutputStream archive = new FileOutputStream(archiveFile)) {
					Files.copy(temp.toPath(), archive);
				}
			}
			// Compress leaves files as headerOf updated it; append and delete replace it with what
			// was written.
			if (added != files) {
				files.clear();
				files.addAll(written);
			}
		} catch (IOException e) {
			throw fail(e);
		} finally {
			if (archiveInputStream == null)
				close(in);
			if (temp != null) {
				close(dest);
				temp.delete();
			}
		}
	}

	// The header for an entry, its missing fields read from its file on disk.
	private static TarArchiveEntry headerOf(TarEntry entry) throws IOException {
		// Only entries taken from disk, without a stream, read their path; disk values fill only
		// fields still empty or zero.
		Path path = entry.stream == null && entry.decompressedName.length() > 0 ? Paths.get(entry.decompressedName) : null;
		String name = entry.compressedName.length() > 0 ? entry.compressedName : entry.decompressedName;
		if (path != null && Files.exists(path, NOFOLLOW)) {
			if (Files.isSymbolicLink(path) && entry.symLinkName.length() == 0 && entry.hardLinkName.length() == 0)
				entry.symLinkName = Files.readSymbolicLink(path).toString();
			if (entry.compressedDate == 0)
				entry.compressedDate = Files.getLastModifiedTime(path, NOFOLLOW).toMillis();
			if (entry.permissions.length() == 0)
				try {
					entry.permissions = PosixFilePermissions.toString(Files.getPosixFilePermissions(path, NOFOLLOW));
				} catch (UnsupportedOperationException e) {
				}
			if (entry.symLinkName.length() == 0 && Files.isDirectory(path, NOFOLLOW) && !name.endsWith("/"))
				name += "/";
		}
		String linkName = entry.symLinkName.length() > 0 ? entry.symLinkName : entry.hardLinkName;
		// The type is chosen in this order: symlink, then hard link, then directory by trailing
		// '/', then regular file.
		TarArchiveEntry header = new TarArchiveEntry(name, entry.symLinkName.length() > 0 ? TarConstants.LF_SYMLINK
				: linkName.length() > 0 ? TarConstants.LF_LINK : name.endsWith("/") ? TarConstants.LF_DIR : TarConstants.LF_NORMAL);
		// Commons Compress may normalise the name, so the entry takes the header's form.
		entry.compressedName = header.getName();
		if (linkName.length() > 0)
			header.setLinkName(linkName);
		else if (entry.stream != null) {
			// A stream is read whole to learn its size, then replaced by a byte copy so the data
			// can still be written.
			byte data[] = entry.stream.readAllBytes();
			entry.stream = new ByteArrayInputStream(data);
			header.setSize(data.length);
		} else if (!name.endsWith("/"))
			header.setSize(Files.size(Paths.get(entry.decompressedName)));
		if (entry.permissions.length() > 0)
			header.setMode(header.getMode() & ~0777 | mode(entry.permissions));
		// Tar stores whole seconds, so 12345 ms becomes 12000; a date of 0 means now.
		header.setModTime((entry.compressedDate != 0 ? entry.compressedDate : System.currentTimeMillis()) / 1000 * 1000);
		entry.compressedDate = header.getModTime().getTime();
		entry.permissions = permissions(header.getMode());
		entry.compressedSize = entry.decompressedSize = header.getSize();
		return header;
	}

	/**
	 * Bit i runs from 0400 down to 01: mode 0754 gives rwxr-xr--.
	 */
	static String permissions(int mode) {
		char text[] = new char[9];
		for (int i = 0; i < 9; i++)
			text[i] = (mode & 0400 >> i) != 0 ? "rwx".charAt(i % 3) : '-';
		return new String(text);
	}

	/**
	 * Any character other than '-' sets its bit: rw-r--r-- gives 0644; a shorter string sets only
	 * leading bits.
	 */
	static int mode(String permissions) {
		int mode = 0;
		for (int i = 0; i < 9 && i < permissions.length(); i++)
			if (permissions.charAt(i) != '-')
				mode |= 0400 >> i;
		return mode;
	}

	/**
	 * The buffer is reused, so progress gets a copy of each chunk; a null name means no progress
	 * events.
	 */
	private void copy(InputStream in, OutputStream out, String name, long total) throws IOException {
		byte buffer[] = new byte[65536];
		long done = 0;
		for (int n; !aborted && (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
			done += n;
			if (name != null)
				progress(Arrays.copyOf(buffer, n), name, done, total);
		}
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * An exception with no message gives the text "null", with code -1.
	 */
	private static DecodeException fail(Exception e) {
		return new DecodeException(e, -1, String.valueOf(e.getMessage()));
	}
}
