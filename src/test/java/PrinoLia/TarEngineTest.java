/*
 * Tests TarEngine on plain and gzipped tar files, checking each result with commons-compress
 * rather than with the engine itself. Recorder is the one listener for every engine built by
 * engine(). It logs b for begin, e for end, p with a percent for progress, o for overwrite, and E:
 * with a file name for errors. It answers skip, overwrite and ignore from its fields, and can
 * abort a given engine on begin or on progress. folder() builds a tree with set permissions, links
 * to a file, a directory and the parent, an empty directory and a log file, so it needs a POSIX
 * file system. list() renders each entry as name, permissions, link target and content.
 */
package PrinoLia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telrifen.DefaultTarEventListener;
import telrifen.Tar;
import telrifen.TarBeginFileEvent;
import telrifen.TarEndFileEvent;
import telrifen.TarErrorEvent;
import telrifen.TarOverwriteEvent;
import telrifen.TarProgressEvent;

public class TarEngineTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	static class Recorder extends DefaultTarEventListener {
		StringBuilder log = new StringBuilder();
		/**
		 * -1 matches no index, so nothing is skipped until a test sets it.
		 */
		int skip = -1;
		boolean overwrite, ignore;
		/**
		 * When set, that engine is aborted from the begin event or the progress event.
		 */
		TarEngine abortOn, abortOnProgress;

		public void beginFile(TarBeginFileEvent e) {
			log.append("b").append(e.index);
			e.skip = e.index == skip;
			if (abortOn != null)
				abortOn.abort();
		}

		public void endFile(TarEndFileEvent e) {
			log.append("e").append(e.index);
		}

		public void progress(TarProgressEvent e) {
			log.append("p").append(e.percentProcessed);
			if (abortOnProgress != null)
				abortOnProgress.abort();
		}

		public void overwrite(TarOverwriteEvent e) {
			log.append("o");
			e.overwrite = overwrite;
		}

		public void error(TarErrorEvent e) {
			log.append("E:").append(e.filename);
			e.ignore = ignore;
		}
	}

	private Recorder recorder = new Recorder();

	/**
	 * Each call makes a new Tar but shares the one recorder, so its log grows across engines until
	 * a test clears it.
	 */
	private TarEngine engine(String archive, boolean gzip) throws Exception {
		Tar tar = new Tar();
		tar.addTarEventListener(recorder);
		TarEngine engine = new TarEngine(tar, tar);
		engine.setArchiveFile(archive);
		engine.setUseGzipCompression(gzip);
		return engine;
	}

	private File folder() throws IOException {
		File dir = temp.newFolder("dir");
		Files.write(dir.toPath().resolve("a.txt"), "hello".getBytes());
		Files.createDirectories(dir.toPath().resolve("sub/empty"));
		Files.write(dir.toPath().resolve("sub/run.sh"), "#!/bin/sh\n".getBytes());
		Files.setPosixFilePermissions(dir.toPath().resolve("sub/run.sh"), PosixFilePermissions.fromString("rwxr-x---"));
		Files.createSymbolicLink(dir.toPath().resolve("link"), Paths.get("a.txt"));
		Files.createSymbolicLink(dir.toPath().resolve("linkedsub"), Paths.get("sub"));
		Files.createSymbolicLink(dir.toPath().resolve("sub/up"), Paths.get(".."));
		Files.write(dir.toPath().resolve("skip.log"), new byte[0]);
		// Permissions are set on every path, the root included through the empty name, so the
		// expected strings do not depend on the umask.
		for (String name : new String[] {"", "a.txt", "sub", "sub/empty"})
			Files.setPosixFilePermissions(dir.toPath().resolve(name), PosixFilePermissions.fromString(name.equals("a.txt") ? "rw-r--r--" : "rwxr-xr-x"));
		return dir;
	}

	private static String list(InputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		try (TarArchiveInputStream tar = new TarArchiveInputStream(in)) {
			for (TarArchiveEntry e; (e = tar.getNextEntry()) != null;)
				s.append(e.getName()).append(' ').append(TarEngine.permissions(e.getMode())).append(' ').append(e.getLinkName())
						.append(' ').append(new String(tar.readAllBytes())).append(';');
		}
		return s.toString();
	}

	@Test
	public void compressWritesFoldersLinksAndPermissionsPlainAndGzipped() throws Exception {
		File dir = folder();
		for (boolean gzip : new boolean[] {false, true}) {
			File archive = new File(temp.getRoot(), gzip ? "out.tar.gz" : "out.tar");
			TarEngine engine = engine(archive.getPath(), gzip);
			// The pattern drops skip.log. Including the folder itself makes dir/ the top entry and
			// adds everything below it.
			engine.setExcludedFiles("*.log");
			engine.includeFiles(dir.getPath());
			engine.compress();
			InputStream in = new FileInputStream(archive);
			// Links are stored as links with rwxrwxrwx and are not followed, so nothing appears
			// under linkedsub or sub/up. Directory names end in a slash.
			assertEquals("dir/ rwxr-xr-x  ;dir/a.txt rw-r--r--  hello;dir/link rwxrwxrwx a.txt ;dir/linkedsub rwxrwxrwx sub ;"
					+ "dir/sub/ rwxr-xr-x  ;dir/sub/empty/ rwxr-xr-x  ;dir/sub/run.sh rwxr-x---  #!/bin/sh\n;dir/sub/up rwxrwxrwx .. ;",
					list(gzip ? new GZIPInputStream(in) : in));
			// Index 6 is sub/run.sh in this order, and its content #!/bin/sh\n is 10 bytes.
			TarEntry run = (TarEntry) engine.getFiles().get(6);
			assertEquals(10, run.getDecompressedSize());
			// Compared in whole seconds, since tar headers store seconds.
			assertEquals(new File(dir, "sub/run.sh").lastModified() / 1000, run.getCompressedDate() / 1000);
		}
		// Only entries with content, a.txt at 1 and run.sh at 6, report progress. The trailing b0
		// is the start of the gzipped pass.
		assertTrue(recorder.log.toString().startsWith("b0e0b1p100e1b2e2b3e3b4e4b5e5b6p100e6b7e7b0"));

		TarEngine engine = engine(new File(temp.getRoot(), "top.tar").getPath(), false);
		engine.setRecurseSubdirectories(false);
		engine.setExcludedFiles("*.*");
		engine.includeFiles(dir.getPath() + "/*");
		engine.compress();
		// With recursion off, the directory sub is not added. *.* drops a.txt and skip.log, and
		// names carry no dir/ prefix.
		assertEquals("link rwxrwxrwx a.txt ;linkedsub rwxrwxrwx sub ;", list(new FileInputStream(engine.getArchiveFile())));
	}

	/**
	 * The name d/ plus 150 characters is 152 long, more than a plain tar header holds, so GNU
	 * long-name mode is needed. Mode 0100750 is a regular file with rwxr-x---. The hard link
	 * points at the long name.
	 */
	private static byte[] theirs() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
			out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
			String longName = "d/" + "n".repeat(150);
			TarArchiveEntry file = new TarArchiveEntry(longName);
			file.setSize(3);
			file.setMode(0100750);
			file.setModTime(1_500_000_000_000L);
			out.putArchiveEntry(file);
			out.write("abc".getBytes());
			out.closeArchiveEntry();
			TarArchiveEntry link = new TarArchiveEntry("d/sym", TarConstants.LF_SYMLINK);
			link.setLinkName("../x");
			out.putArchiveEntry(link);
			out.closeArchiveEntry();
			TarArchiveEntry hard = new TarArchiveEntry("d/hard", TarConstants.LF_LINK);
			hard.setLinkName(longName);
			out.putArchiveEntry(hard);
			out.closeArchiveEntry();
		}
		return bytes.toByteArray();
	}

	@Test
	public void scanAndExtractTheirsWithAttributes() throws Exception {
		File archive = temp.newFile("theirs.tgz");
		byte tar[] = new GZIPInputStream(new ByteArrayInputStream(theirs())).readAllBytes();
		ByteArrayOutputStream members = new ByteArrayOutputStream();
		// Tar works in 512-byte blocks, so 2048 bytes cover the long-name header, its name block,
		// the file header and the file data. The second gzip member therefore starts at the
		// symbolic link, and the engine must read across the member boundary.
		for (int[] part : new int[][] {{0, 2048}, {2048, tar.length}})
			try (GZIPOutputStream out = new GZIPOutputStream(members)) {
				out.write(tar, part[0], part[1] - part[0]);
			}
		Files.write(archive.toPath(), members.toByteArray());
		TarEngine engine = engine(archive.getPath(), true);
		engine.scan();
		TarEntry file = (TarEntry) engine.getFiles().get(0);
		assertEquals(152, file.getCompressedName().length());
		assertEquals("rwxr-x---", file.getPermissions());
		assertEquals(1_500_000_000_000L, file.getCompressedDate());
		assertEquals(3, file.getDecompressedSize());
		assertEquals("../x", ((TarEntry) engine.getFiles().get(1)).getSymLinkName());
		assertEquals(file.getCompressedName(), ((TarEntry) engine.getFiles().get(2)).getHardLinkName());

		engine.setExtractToPath(temp.newFolder("one").getPath());
		engine.extract("*/s?m");
		assertArrayEquals(new String[] {"sym"}, new File(engine.getExtractToPath(), "d").list());

		Path to = temp.newFolder("all").toPath();
		engine.setExtractToPath(to.toString());
		engine.extractAll();
		Path extracted = to.resolve(file.getCompressedName());
		// Reading d/hard gives the linked file's content.
		assertEquals("abc", new String(Files.readAllBytes(to.resolve("d/hard"))));
		assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(extracted)));
		assertEquals(1_500_000_000_000L, Files.getLastModifiedTime(extracted).toMillis());
		assertEquals(Paths.get("../x"), Files.readSymbolicLink(to.resolve("d/sym")));
		// After extraction, the entry's decompressed name holds the path it was written to.
		assertEquals(extracted.toString(), ((TarEntry) engine.getFiles().get(0)).getDecompressedName());

		// The plain tar is cut at 2300 bytes, inside the link header that starts at 2048, so scan
		// must fail.
		Files.write(archive.toPath(), Arrays.copyOf(new GZIPInputStream(new ByteArrayInputStream(theirs())).readAllBytes(), 2300));
		engine.setUseGzipCompression(false);
		assertThrows(DecodeException.class, engine::scan);
	}

	@Test
	public void extractHonoursSkipOverwriteAndError() throws Exception {
		File archive = temp.newFile("theirs.tgz");
		Files.write(archive.toPath(), theirs());
		TarEngine engine = engine(archive.getPath(), true);
		File to = temp.newFolder("to");
		engine.setExtractToPath(to.getPath());
		Files.createDirectories(to.toPath().resolve("d"));
		// A dangling link is already at d/sym, so extracting that entry raises the overwrite
		// event.
		Files.createSymbolicLink(to.toPath().resolve("d/sym"), Paths.get("missing"));
		engine.setOverwriteFiles(false);
		recorder.skip = 0;
		recorder.ignore = true;
		engine.extractAll();
		// Entry 0 is skipped. Entry 1 meets the existing link and is kept. The hard link d/hard
		// then reports an error, which is ignored and gives no end event.
		assertEquals("b0b1oe1b2E:d/hard", recorder.log.toString());
		assertEquals(Paths.get("missing"), Files.readSymbolicLink(to.toPath().resolve("d/sym")));

		recorder.ignore = false;
		recorder.log.setLength(0);
		// With ignore off, the same hard link error is thrown.
		assertThrows(DecodeException.class, () -> engine.extract("d/hard"));
		assertEquals("b2E:d/hard", recorder.log.toString());

		recorder.overwrite = true;
		engine.extract("d/sym");
		assertTrue(Files.isSymbolicLink(to.toPath().resolve("d/sym")));
	}

	@Test
	public void missingFilesAreReportedAndAbortKeepsArchiveAndFiles() throws Exception {
		File archive = new File(temp.getRoot(), "a.tar");
		TarEngine engine = engine(archive.getPath(), false);
		// The first entry comes from a file that does not exist, and the second from a stream.
		engine.getFiles().add(new TarEntry("in/gone.txt", new File(temp.getRoot(), "gone").getPath()));
		engine.getFiles().add(new TarEntry("in/data.txt", new ByteArrayInputStream("data".getBytes())));
		assertThrows(DecodeException.class, engine::compress);
		// The failed compress leaves no archive behind.
		assertFalse(archive.exists());
		recorder.ignore = true;
		engine.compress();
		// With ignore set, the missing entry is left out of the archive but stays in the file list
		// ahead of data.txt.
		assertEquals("in/data.txt rw-r--r--  data;", list(new FileInputStream(archive)));
		assertEquals("in/data.txt", ((TarEntry) engine.getFiles().get(1)).getCompressedName());

		engine.append("more.txt", "x");
		recorder.abortOn = engine;
		recorder.log.setLength(0);
		engine.compress();
		// Aborting at the first begin leaves the archive as append wrote it, with both entries.
		assertEquals("b0", recorder.log.toString());
		assertEquals("in/data.txt rw-r--r--  data;more.txt rw-r--r--  x;", list(new FileInputStream(archive)));

		Path old = temp.newFolder("to", "in").toPath().resolve("data.txt");
		Files.write(old, "old".getBytes());
		engine.setExtractToPath(old.getParent().getParent().toString());
		recorder.abortOn = null;
		recorder.abortOnProgress = engine;
		recorder.overwrite = true;
		recorder.log.setLength(0);
		engine.extractAll();
		// The overwrite is approved and progress reaches 100, yet the abort leaves the existing
		// file with its old content.
		assertEquals("b0op100", recorder.log.toString());
		assertEquals("old", new String(Files.readAllBytes(old)));
	}

	@Test
	public void appendAndDeleteRewriteTheArchive() throws Exception {
		for (boolean gzip : new boolean[] {false, true}) {
			File archive = new File(temp.getRoot(), gzip ? "u.tar.gz" : "u.tar");
			TarEngine engine = engine(archive.getPath(), gzip);
			// delete on an archive that does not exist throws and creates no file, while the first
			// append creates the archive.
			assertThrows(DecodeException.class, () -> engine.delete("a/*"));
			assertFalse(archive.exists());
			engine.append("a/one.txt", "1");
			engine.append("a/two.txt", "22");
			engine.append("b/three.txt", "333");
			assertEquals("b/three.txt", ((TarEntry) engine.getFiles().get(2)).getCompressedName());
			// Patterns are separated by |. a/t* removes a/two.txt, and nothing matches the second
			// pattern.
			engine.delete("a/t*|nothing");
			assertEquals(2, engine.getFiles().size());
			InputStream in = new FileInputStream(archive);
			assertEquals("a/one.txt rw-r--r--  1;b/three.txt rw-r--r--  333;", list(gzip ? new GZIPInputStream(in) : in));
		}
	}

	@Test
	public void streamsReplaceTheArchiveFile() throws Exception {
		// The archive path is empty, so the output stream set next is written instead.
		TarEngine engine = engine("", true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.setArchiveOutputStream(out);
		engine.append("s.txt", "stream");
		engine.reset();
		assertEquals(0, engine.getFiles().size());
		engine.setUseGzipCompression(true);
		engine.setArchiveInputStream(new ByteArrayInputStream(out.toByteArray()));
		engine.scan();
		assertEquals("s.txt", ((TarEntry) engine.getFiles().get(0)).getCompressedName());
		// One call sets a to b and the other reads it back, so the two results joined must be b.
		assertEquals("b", engine.config("a=b") + engine.config("a"));
	}
}
