/*
 * Reads, writes and extracts Zip archives held entirely in memory. read parses the end record and
 * central directory into entries that point back at the source bytes, and readData decrypts and
 * inflates one such entry. write rebuilds a whole archive from a list, copying entries that
 * already lie in an archive and packing the rest. Files is the shared state: scan reads into it,
 * while compress, appendFiles, update and delete build a list for write, which replaces Files with
 * what it wrote and marks it scanned so later calls reuse those bytes.
 */
package PrinoLia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

public class ZipEngine extends EngineBase {

	/**
	 * Codes carried by ZipException and DecodeException. ZipCipher and readData raise FORMAT,
	 * PASSWORD, CRC and METHOD; the setters raise VALUE; file and stream failures raise IO.
	 */
	public static final int ERR_FORMAT = 1, ERR_CRC = 2, ERR_PASSWORD = 3, ERR_METHOD = 4, ERR_IO = 5, ERR_VALUE = 6;

	// entries (ArchiveFileEntry; ZIPFileData for Zip) of the last archive read or written, and those to add
	protected final List files = new Vector();

	private String archiveFile = "", excludedFiles = "", extractToPath = "", password = "", zipComment = "";

	/**
	 * compressionLevel 0 stores entries uncompressed. encryptionAlgorithm 0 selects PKZIP
	 * encryption and 1 to 3 select AES strengths; either applies only when a password is set.
	 */
	private int compressionLevel = 4, encryptionAlgorithm;

	private boolean overwriteFiles = true, recurseSubdirectories = true;

	// Files holds the entries of the archive named by ArchiveFile, ZipData or ArchiveInputStream
	private boolean scanned;

	// ZipComment was set since the last scan or write, and is kept when the archive is read to change it
	private boolean commentSet;

	private byte zipData[];

	private InputStream archiveInputStream;

	private OutputStream archiveOutputStream;

	public ZipEngine(ZipComponent sink, Object lock) {
		super(sink);
	}

	protected ArchiveFileEntry newEntry() {
		return new ZIPFileData();
	}

	public String getArchiveFile() {
		return archiveFile;
	}

	/**
	 * A new file makes the engine forget any in-memory data and both streams, and marks Files as
	 * not scanned so the next read comes from the file.
	 */
	public void setArchiveFile(String file) {
		archiveFile = file != null ? file : "";
		zipData = null;
		archiveInputStream = null;
		archiveOutputStream = null;
		scanned = false;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int level) {
		if (level < 0 || level > 9)
			throw new ZipException(ERR_VALUE, "");
		compressionLevel = level;
	}

	public int getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(int algorithm) {
		if (algorithm < 0 || algorithm > 3)
			throw new ZipException(ERR_VALUE, "");
		encryptionAlgorithm = algorithm;
	}

	public String getExcludedFiles() {
		return excludedFiles;
	}

	public void setExcludedFiles(String patterns) {
		excludedFiles = patterns != null ? patterns : "";
	}

	public String getExtractToPath() {
		return extractToPath;
	}

	public void setExtractToPath(String path) {
		extractToPath = path != null ? path : "";
	}

	public List getFiles() {
		return files;
	}

	public boolean isOverwriteFiles() {
		return overwriteFiles;
	}

	public void setOverwriteFiles(boolean flag) {
		overwriteFiles = flag;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password != null ? password : "";
	}

	public boolean isRecurseSubdirectories() {
		return recurseSubdirectories;
	}

	public void setRecurseSubdirectories(boolean flag) {
		recurseSubdirectories = flag;
	}

	public String getZipComment() {
		return zipComment;
	}

	public void setZipComment(String comment) {
		zipComment = comment != null ? comment : "";
		// A comment set while initializing is true does not count as set, so the next read of an
		// archive replaces it.
		commentSet = !initializing;
	}

	/**
	 * Unlike setArchiveFile, this keeps archiveOutputStream, so writes can still go to that
	 * stream.
	 */
	public void setZipData(byte data[]) {
		zipData = data;
		archiveInputStream = null;
		scanned = false;
	}

	public void setArchiveInputStream(InputStream in) {
		archiveInputStream = in;
		zipData = null;
		scanned = false;
	}

	public void setArchiveOutputStream(OutputStream out) {
		archiveOutputStream = out;
	}

	public void reset() {
		files.clear();
		zipData = null;
		archiveInputStream = null;
		archiveOutputStream = null;
		scanned = commentSet = false;
		zipComment = "";
	}

	/**
	 * collectFiles fills found with pairs of a File and the name to store it under. Each pair
	 * becomes an entry with no archive bytes, so the next write compresses it.
	 */
	public void includeFiles(String patterns) {
		List found = new Vector();
		collectFiles(patterns, excludedFiles, recurseSubdirectories, found);
		for (int i = 0; i < found.size(); i++) {
			Object pair[] = (Object[]) found.get(i);
			ArchiveFileEntry e = newEntry();
			e.decompressedName = ((File) pair[0]).getPath();
			e.info.setName((String) pair[1]);
			files.add(e);
		}
	}

	public void scan() {
		commentSet = false;
		readFiles();
	}

	private void readFiles() {
		List found = read(source());
		files.clear();
		files.addAll(found);
		scanned = true;
	}

	public void compress() {
		// Writes a copy of Files, so whatever archive existed is replaced by exactly these
		// entries.
		write(new Vector(files));
	}

	public void appendFiles() {
		// Names already in the archive win: a pending entry whose name is present is dropped, not
		// replaced.
		List list = new Vector(), pending = pending(list);
		for (int i = 0; i < pending.size(); i++)
			if (indexOf(list, nameOf((ArchiveFileEntry) pending.get(i))) < 0)
				list.add(pending.get(i));
		write(list);
	}

	public void update(String patterns) {
		List list = new Vector(), pending = pending(list);
		for (int i = 0; i < list.size(); i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) list.get(i);
			// Prefers the path the entry was last extracted to or added from, otherwise the path
			// extraction would use.
			File file = e.decompressedName.length() > 0 ? new File(e.decompressedName) : target(e.getCompressedName());
			if (matchesAny(patterns, e.getCompressedName()) && file.isFile()) {
				// The copy loses its archive bytes so write recompresses it. A zero date and -1
				// attributes make read take both from the file.
				e = (ArchiveFileEntry) e.clone();
				e.archive = null;
				e.decompressedName = file.getPath();
				e.info.setLastModified(0);
				e.info.setAttributes(-1);
				list.set(i, e);
			}
		}
		for (int i = 0; i < pending.size(); i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) pending.get(i);
			// Pending entries that do not match the patterns are left out of the written archive
			// entirely.
			if (!matchesAny(patterns, nameOf(e)))
				continue;
			int j = indexOf(list, nameOf(e));
			if (j < 0)
				list.add(e);
			else
				list.set(j, e);
		}
		write(list);
	}

	public void delete(String patterns) {
		if (!scanned)
			readFiles();
		List list = new Vector();
		for (int i = 0; i < files.size(); i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) files.get(i);
			// Only entries lying in the archive survive, so pending additions are dropped along
			// with the matching entries.
			if (e.archive != null && !matchesAny(patterns, e.getCompressedName()))
				list.add(e);
		}
		write(list);
	}

	public void extractAll() {
		extract("*");
	}

	public void extract(String patterns) {
		aborted = false;
		if (!scanned)
			readFiles();
		for (int i = 0; i < files.size() && !aborted; i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) files.get(i);
			String name = e.getCompressedName();
			// Entries that are not in an archive, do not match, or are skipped by beginFile get no
			// endFile call; an abort raised during beginFile ends the loop.
			if (e.archive == null || !matchesAny(patterns, name) || beginFile(i) || aborted)
				continue;
			File target = target(name);
			byte data[] = ByteUtilsBase.EMPTY_BYTES;
			try {
				// A name ending in a slash is a folder and is only created. Otherwise,
				// overwriteTarget returning null skips the write. In both cases data stays empty,
				// and progress and endFile still run.
				if (name.endsWith("/"))
					target.mkdirs();
				else if ((target = overwriteTarget(target, overwriteFiles)) != null) {
					data = readData(i);
					if (target.getAbsoluteFile().getParentFile() != null)
						target.getAbsoluteFile().getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						out.write(data);
					}
					target.setLastModified(e.getCompressedDate());
					// Host byte 3 marks Unix attributes, whose high 16 bits hold the mode;
					// 0x400000 is the owner-execute bit 0100 shifted left by 16.
					if (e.info.getVersionMadeBy() >> 8 == 3 && (e.info.getAttributes() & 0x400000) != 0)
						target.setExecutable(true);
					e.decompressedName = target.getPath();
				}
			} catch (IOException x) {
				// A failure goes to error and skips progress and endFile for that entry, then the
				// loop moves on.
				error(new DecodeException(x, ERR_IO, x.getMessage()), i, name);
				continue;
			} catch (DecodeException x) {
				error(x, i, name);
				continue;
			}
			progress(data, name, data.length, data.length);
			endFile(i);
		}
	}

	// The decompressed, CRC-checked data of entry index of Files.
	public byte[] readData(int index) {
		ArchiveFileEntry e = (ArchiveFileEntry) files.get(index);
		ZipEntryInfo info = e.info;
		if (e.archive == null)
			throw new ZipException(ERR_FORMAT, "");
		byte data[] = e.archive;
		// length is the stored size from the central directory; dataStart has already checked that
		// it fits within the archive bytes.
		int start = dataStart(e), length = (int) info.getCompressedSize();
		if (info.isEncrypted()) {
			// The entry's own password takes precedence over the engine's. The one-element array
			// lets firePassword hand a typed password back.
			String answer[] = {e.password.length() > 0 ? e.password : password};
			if (answer[0].length() == 0 && sink instanceof ZipEventSink)
				((ZipEventSink) sink).firePassword(index, answer);
			if (answer[0] == null || answer[0].length() == 0)
				throw new ZipException(ERR_PASSWORD, "password required");
			// With flag bit 3 set, the check byte is the DOS time's high byte; otherwise it is the
			// CRC's top byte, matching the crc >>> 24 that pack passes to encrypt.
			int check = (info.getFlags() & 8) != 0 ? info.getDosDateTime() >> 8 & 255 : (int) (info.getCrc() >>> 24);
			data = ZipCipher.decrypt(data, start, length, answer[0], info.isAes() ? info.getAesStrength() : 0, check);
			start = 0;
			length = data.length;
		}
		byte out[];
		// Only methods 0 (stored) and 8 (deflate) are handled; any other value raises ERR_METHOD.
		if (info.getCompressionMethod() == 0)
			out = ByteUtils.copyRange(data, start, length);
		else if (info.getCompressionMethod() == 8)
			out = Codec.decompress(0, data, start, length);
		else
			throw new ZipException(ERR_METHOD, "unsupported method " + info.getCompressionMethod());
		// By operator precedence this fails on a size mismatch, or on a CRC mismatch unless the
		// entry is AES with a stored CRC of zero, as pack writes for AES.
		if (out.length != info.getUncompressedSize() || crc(out) != info.getCrc() && !(info.isAes() && info.getCrc() == 0))
			throw new ZipException(ERR_CRC, "CRC error");
		return out;
	}

	// Moves the entries of Files that are in the archive to list (reading the archive when Files is not
	// from it) and returns those still to be compressed.
	private List pending(List list) {
		List pending = new Vector();
		for (int i = 0; i < files.size(); i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) files.get(i);
			(e.archive == null || e.inputStream != null ? pending : list).add(e);
		}
		// When Files did not come from the archive, list is replaced by a fresh read of whatever
		// source exists; with no source, list stays empty.
		if (!scanned) {
			list.clear();
			if (archiveInputStream != null || zipData != null || new File(archiveFile).isFile())
				list.addAll(read(source()));
		}
		return pending;
	}

	private static int indexOf(List list, String name) {
		for (int i = 0; i < list.size(); i++)
			if (nameOf((ArchiveFileEntry) list.get(i)).equals(name))
				return i;
		return -1;
	}

	protected static String nameOf(ArchiveFileEntry e) {
		String name = e.info.getName();
		// Falls back to the source path with forward slashes and no drive or leading slash:
		// C:\docs\a.txt becomes C:/docs/a.txt, then /docs/a.txt, then docs/a.txt.
		if (name.length() == 0)
			name = e.decompressedName.replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceFirst("^/+", "");
		return name;
	}

	private File target(String name) {
		return extractToPath.length() > 0 ? new File(extractToPath, name) : new File(name);
	}

	private byte[] source() {
		try {
			if (archiveInputStream != null) {
				// The stream is read to its end once and cached in zipData, so a later scan or
				// write reuses the bytes rather than an exhausted stream.
				zipData = archiveInputStream.readAllBytes();
				archiveInputStream = null;
			}
			return zipData != null ? zipData : java.nio.file.Files.readAllBytes(new File(archiveFile).toPath());
		} catch (IOException e) {
			throw new DecodeException(e, ERR_IO, e.getMessage());
		}
	}

	private List read(byte data[]) {
		// The end-of-central-directory record is at least 22 bytes. The search therefore starts 22
		// bytes from the end and walks backward past any archive comment.
		int end = data.length - 22;
		while (end >= 0 && ByteReader.readUnsignedInt(data, end) != 0x06054b50L)
			end--;
		if (end < 0)
			throw new ZipException(ERR_FORMAT, "not a zip archive");
		// Takes the total entry count at offset 10 and the directory start at offset 16. The
		// comment length at offset 20 is clamped to the bytes actually present.
		int count = ByteReader.readUnsignedShort(data, end + 10), pos = (int) ByteReader.readUnsignedInt(data, end + 16);
		String comment = text(data, end + 22, Math.min(ByteReader.readUnsignedShort(data, end + 20), data.length - end - 22));
		List list = new Vector();
		for (int i = 0; i < count; i++) {
			// Each central header is 46 fixed bytes followed by the name, extra field and comment,
			// whose lengths sit at offsets 28, 30 and 32.
			if (pos < 0 || pos + 46 > data.length || ByteReader.readUnsignedInt(data, pos) != 0x02014b50L)
				throw new ZipException(ERR_FORMAT, "bad central directory");
			int nameLength = ByteReader.readUnsignedShort(data, pos + 28), extraLength = ByteReader.readUnsignedShort(data, pos + 30),
					commentLength = ByteReader.readUnsignedShort(data, pos + 32);
			ArchiveFileEntry e = newEntry();
			ZipEntryInfo info = e.info;
			info.setName(text(data, pos + 46, nameLength));
			info.setVersionMadeBy(ByteReader.readUnsignedShort(data, pos + 4));
			info.setVersionNeeded(ByteReader.readUnsignedShort(data, pos + 6));
			info.setFlags(ByteReader.readUnsignedShort(data, pos + 8));
			info.setCompressionMethod(ByteReader.readUnsignedShort(data, pos + 10));
			info.setDosTime((int) ByteReader.readUnsignedInt(data, pos + 12));
			info.setCrc(ByteReader.readUnsignedInt(data, pos + 16));
			info.setCompressedSize(ByteReader.readUnsignedInt(data, pos + 20));
			info.setUncompressedSize(ByteReader.readUnsignedInt(data, pos + 24));
			info.setAttributes((int) ByteReader.readUnsignedInt(data, pos + 38));
			info.setLocalHeaderOffset(ByteReader.readUnsignedInt(data, pos + 42));
			byte extra[] = ByteUtils.copyRange(data, pos + 46 + nameLength, extraLength);
			info.setExtraField(extra);
			info.setComment(text(data, pos + 46 + nameLength + extraLength, commentLength));
			info.setEncrypted((info.getFlags() & 1) != 0);
			// Walks the extra field as 4-byte id and length headers, each followed by its data.
			// For an encrypted entry, the 0x9901 AES field is parsed into info.
			for (int field = 0; field + 4 <= extra.length; field += 4 + ByteReader.readUnsignedShort(extra, field + 2))
				if (info.isEncrypted() && ByteReader.readUnsignedShort(extra, field) == 0x9901)
					try {
						info.readEncryptionHeader(ByteUtils.copyRange(extra, field + 4, ByteReader.readUnsignedShort(extra, field + 2)));
					} catch (IOException x) {
						throw new ZipException(ERR_FORMAT, x.getMessage());
					}
			// All entries share this one array, which dataStart and readData index through the
			// local header offset.
			e.archive = data;
			list.add(e);
			pos += 46 + nameLength + extraLength + commentLength;
		}
		// A comment set by the caller since the last scan or write survives the read, so update
		// and delete write it.
		if (!commentSet)
			zipComment = comment;
		return list;
	}

	private static String text(byte data[], int offset, int length) {
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	private static int dataStart(ArchiveFileEntry e) {
		byte data[] = e.archive;
		long offset = e.info.getLocalHeaderOffset();
		if (offset < 0 || offset + 30 > data.length || ByteReader.readUnsignedInt(data, (int) offset) != 0x04034b50L)
			throw new ZipException(ERR_FORMAT, "bad local header");
		// The local header repeats the name and extra lengths at offsets 26 and 28. These can
		// differ from the central ones, so the data start is computed from here.
		int start = (int) offset + 30 + ByteReader.readUnsignedShort(data, (int) offset + 26)
				+ ByteReader.readUnsignedShort(data, (int) offset + 28);
		if (start + e.info.getCompressedSize() > data.length)
			throw new ZipException(ERR_FORMAT, "truncated entry");
		return start;
	}

	private static long crc(byte data[]) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	// Writes list as the archive: entries already in an archive are copied, the others compressed
	// (BeginFile, Progress, EndFile with the index in list, which Files holds meanwhile); Files then holds the entries written.
	protected void write(List list) {
		// Files holds list during the loop so event indices match it. An abort returns before any
		// output is written, leaving Files as list.
		aborted = false;
		files.clear();
		files.addAll(list);
		ByteArrayOutputStream out = new ByteArrayOutputStream(), central = new ByteArrayOutputStream();
		List written = new Vector(), infos = new Vector();
		for (int i = 0; i < list.size() && !aborted; i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) list.get(i);
			ZipEntryInfo info;
			byte payload[], data[] = null;
			if (e.archive != null && e.inputStream == null) {
				info = (ZipEntryInfo) e.info.clone();
				// A copied entry keeps its stored bytes and a cloned info, so nothing is
				// decompressed or decrypted and it fires no events.
				payload = ByteUtils.copyRange(e.archive, dataStart(e), (int) info.getCompressedSize());
			} else {
				if (beginFile(i) || aborted)
					continue;
				info = new ZipEntryInfo(nameOf(e));
				// 0x314 puts 3 in the host byte, the value extract tests before restoring the
				// execute bit, and 20 in the low byte.
				info.setVersionMadeBy(0x314);
				try {
					data = read(e, info);
					payload = pack(e, info, data);
				} catch (DecodeException x) {
					// A failed entry is reported and omitted, and the archive is still written
					// with the remaining entries.
					error(x, i, info.getName());
					continue;
				}
			}
			info.setLocalHeaderOffset(out.size());
			header(out, info, false);
			out.write(payload, 0, payload.length);
			// Only copied entries can carry bit 3, since pack never sets it, so their descriptor
			// is written again after the payload.
			if ((info.getFlags() & 8) != 0) {
				put(out, 0x08074b50L, 4);
				put(out, info.getCrc(), 4);
				put(out, info.getCompressedSize(), 4);
				put(out, info.getUncompressedSize(), 4);
			}
			header(central, info, true);
			written.add(e);
			infos.add(info);
			if (data != null) {
				progress(data, info.getName(), data.length, data.length);
				endFile(i);
			}
		}
		if (aborted)
			return;
		int offset = out.size(), size = central.size();
		byte comment[] = zipComment.getBytes(StandardCharsets.UTF_8);
		out.writeBytes(central.toByteArray());
		// End record: signature, two zero disk numbers, the entry count twice, directory size and
		// offset, then the comment.
		put(out, 0x06054b50L, 4);
		put(out, 0, 4);
		put(out, written.size(), 2);
		put(out, written.size(), 2);
		put(out, size, 4);
		put(out, offset, 4);
		put(out, comment.length, 2);
		out.write(comment, 0, comment.length);
		byte archive[] = out.toByteArray();
		try {
			if (archiveOutputStream != null) {
				archiveOutputStream.write(archive);
				archiveOutputStream.flush();
			} else if (archiveFile.length() > 0)
				java.nio.file.Files.write(new File(archiveFile).toPath(), archive);
			else
				throw new ZipException(ERR_VALUE, "no archive file");
		} catch (IOException x) {
			throw new DecodeException(x, ERR_IO, x.getMessage());
		}
		// Once the bytes are stored, each written entry points at the new archive with its new
		// info, so later reads and copies come from it.
		for (int i = 0; i < written.size(); i++) {
			ArchiveFileEntry e = (ArchiveFileEntry) written.get(i);
			e.info = (ZipEntryInfo) infos.get(i);
			e.archive = archive;
			e.inputStream = null;
		}
		files.clear();
		files.addAll(written);
		scanned = true;
		commentSet = false;
	}

	// Reads the entry's data (empty for a folder) and fills in its name, date and attributes.
	private byte[] read(ArchiveFileEntry e, ZipEntryInfo info) {
		String name = info.getName();
		File file = new File(e.decompressedName.length() > 0 ? e.decompressedName : name);
		// An entry given as a stream is never a folder. Otherwise a trailing slash or an existing
		// directory makes it one, and the name gains a slash.
		boolean folder = e.inputStream == null && (name.endsWith("/") || file.isDirectory());
		if (folder && !name.endsWith("/"))
			info.setName(name + "/");
		long date = e.info.getLastModifiedTime();
		int attributes = e.info.getAttributes();
		if (e.inputStream == null && file.exists()) {
			if (date == 0)
				date = file.lastModified();
			if (attributes == -1) {
				int mode = folder ? 040755 : file.canExecute() ? 0100755 : 0100644;
				// A writable non-executable file gives 0100644 << 16 = 0x81A40000. A read-only one
				// loses the 0222 write bits and sets DOS bit 1, giving 0x81240001.
				attributes = (file.canWrite() ? mode : mode & ~0222) << 16 | (folder ? 0x10 : 0) | (file.canWrite() ? 0 : 1);
			}
		}
		info.setLastModified(date != 0 ? date : System.currentTimeMillis());
		// With no file on disk, the date falls back to the current time and the mode to 0100644,
		// or to 040755 with the directory bit.
		info.setAttributes(attributes != -1 ? attributes : folder ? 040755 << 16 | 0x10 : 0100644 << 16);
		info.setComment(e.info.getComment());
		if (folder)
			return ByteUtilsBase.EMPTY_BYTES;
		try (InputStream in = e.inputStream != null ? e.inputStream : new FileInputStream(file)) {
			return in.readAllBytes();
		} catch (IOException x) {
			throw new DecodeException(x, ERR_IO, x.getMessage());
		}
	}

	// Compresses and encrypts data, filling in the header fields; returns the entry's stored bytes.
	private byte[] pack(ArchiveFileEntry e, ZipEntryInfo info, byte data[]) {
		long crc = crc(data);
		byte packed[] = data;
		info.setCompressionMethod(0);
		// Deflate output is kept only when strictly smaller, so level 0, empty data and
		// incompressible data are stored with method 0.
		if (compressionLevel > 0 && data.length > 0) {
			byte deflated[] = Codec.compress(0, compressionLevel, data, 0, data.length);
			if (deflated.length < data.length) {
				packed = deflated;
				info.setCompressionMethod(8);
			}
		}
		info.setCrc(crc);
		info.setUncompressedSize(data.length);
		String text = info.getName() + info.getComment();
		// Bit 11 (0x800) is set when the name or comment has a non-ASCII character, detected by
		// UTF-8 needing more bytes than there are chars.
		int flags = text.length() == text.getBytes(StandardCharsets.UTF_8).length ? 0 : 0x800;
		String key = e.password.length() > 0 ? e.password : password;
		// Folders are never encrypted. The entry's password and algorithm override the engine's
		// when set.
		if (key.length() > 0 && !info.getName().endsWith("/")) {
			int algorithm = e.encryptionAlgorithm != 0 ? e.encryptionAlgorithm : encryptionAlgorithm;
			flags |= 1;
			info.setEncrypted(true);
			if (algorithm > 0) {
				info.setAesStrength(algorithm);
				info.setVersionNeeded(51);
				try {
					info.appendAesExtraField();
				} catch (IOException x) {
					throw new DecodeException(x, ERR_IO, x.getMessage());
				}
				// AES entries store a zero CRC, which readData accepts instead of the real one.
				// encrypt uses the check byte only for strength 0.
				info.setCrc(0);
			}
			packed = ZipCipher.encrypt(packed, key, algorithm, (int) (crc >>> 24));
		}
		info.setFlags(flags);
		info.setCompressedSize(packed.length);
		return packed;
	}

	private static void header(ByteArrayOutputStream out, ZipEntryInfo info, boolean central) {
		byte name[] = info.getName().getBytes(StandardCharsets.UTF_8), extra[] = info.getExtraField(),
				comment[] = info.getComment().getBytes(StandardCharsets.UTF_8);
		// With bit 3 set, the local header carries zero CRC and sizes, and the values follow in
		// the descriptor that write appends.
		boolean described = !central && (info.getFlags() & 8) != 0;
		put(out, central ? 0x02014b50L : 0x04034b50L, 4);
		if (central)
			put(out, info.getVersionMadeBy(), 2);
		put(out, info.getVersionNeeded(), 2);
		put(out, info.getFlags(), 2);
		put(out, info.getEffectiveMethod(), 2);
		put(out, info.getDosDateTime(), 4);
		put(out, described ? 0 : info.getCrc(), 4);
		put(out, described ? 0 : info.getCompressedSize(), 4);
		put(out, described ? 0 : info.getUncompressedSize(), 4);
		put(out, name.length, 2);
		put(out, extra.length, 2);
		if (central) {
			put(out, comment.length, 2);
			// Disk number start and internal attributes, written together as one zero.
			put(out, 0, 4);
			put(out, info.getAttributes(), 4);
			put(out, info.getLocalHeaderOffset(), 4);
		}
		out.write(name, 0, name.length);
		out.write(extra, 0, extra.length);
		if (central)
			out.write(comment, 0, comment.length);
	}

	/**
	 * Writes the low length bytes of value, least significant first; for example, 0x0102 with
	 * length 2 gives 02 01.
	 */
	private static void put(ByteArrayOutputStream out, long value, int length) {
		for (int i = 0; i < length; i++)
			out.write((int) (value >>> 8 * i));
	}
}
