/*
 * Exercises ZipEngine end to end against a temporary tree of files: setUp builds the tree, and
 * each test compresses it to an archive file or stream, then scans, reads or extracts it back and
 * compares the bytes with the sources. A Recorder listener registered on the Zip logs every event
 * the engine fires as a short string. It also answers skip, abort, overwrite, password and error
 * questions from its fields, so tests can steer the engine and assert the exact event order.
 * Archives are checked independently through Commons Compress and java.util.zip. Between phases a
 * test calls reset and sets the archive path again before scanning.
 */
package PrinoLia;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import telrifen.*;

public class ZipEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Records events and answers them as its fields say.
	static class Recorder extends DefaultZipEventListener {
		List<String> log = new ArrayList<>();
		/**
		 * overwrite starts true and ignore false, so by default the listener lets files be
		 * replaced and lets an error end the operation with an exception.
		 */
		boolean overwrite = true, ignore;
		String password = "";
		/**
		 * -1 never equals an entry index, since indices count from 0, so nothing is skipped or
		 * aborted until a test sets these.
		 */
		int skipAt = -1, abortAt = -1;
		/**
		 * Set in setUp so beginFile can call abort on the same engine that fired the event.
		 */
		ZipEngine engine;

		public void beginFile(ZipBeginFileEvent e) {
			log.add("begin " + e.index);
			// Assigned on every begin, so only the entry at skipAt is skipped and every other
			// entry is explicitly left unskipped.
			e.skip = e.index == skipAt;
			if (e.index == abortAt)
				engine.abort();
		}

		public void endFile(ZipEndFileEvent e) {
			log.add("end " + e.index);
		}

		public void progress(ZipProgressEvent e) {
			log.add("progress " + e.filename + " " + e.percentProcessed);
		}

		public void overwrite(ZipOverwriteEvent e) {
			log.add("overwrite " + e.overwrite);
			// The value the engine proposed is logged before it is replaced;
			// overwriteSkipAbortAndErrors relies on seeing false there after
			// setOverwriteFiles(false).
			e.overwrite = overwrite;
		}

		public void password(ZipPasswordEvent e) {
			log.add("password " + e.index);
			e.password = password;
		}

		public void error(ZipErrorEvent e) {
			log.add("error " + e.errorCode + " " + e.filename);
			e.ignore = ignore;
		}
	}

	/**
	 * Twenty copies of a six-character word make 120 characters, the size asserted for a.txt
	 * throughout.
	 */
	static final String HELLO = String.join("", Collections.nCopies(20, "hello "));

	Zip zip;
	ZipEngine engine;
	Recorder events = new Recorder();
	File src, out;

	@Before
	public void setUp() throws Exception {
		zip = new Zip();
		// Listeners are added to zip, not to the engine, and the logged events show the engine
		// reports through it.
		engine = new ZipEngine(zip, zip);
		events.engine = engine;
		zip.addZipEventListener(events);
		src = tmp.newFolder("src");
		out = new File(tmp.getRoot(), "out");
		write("a.txt", HELLO);
		write("empty.txt", "");
		write("skip.log", "left out");
		// 3000 copies of "text" joined by commas give 3000 × 4 + 2999 = 14999 characters, in a
		// directory whose name holds a space.
		write("with space/c d.txt", String.join(",", Collections.nCopies(3000, "text")));
		byte[] random = new byte[70000];
		// A fixed seed gives the same 70000 bytes on every run.
		new Random(1).nextBytes(random);
		write("sub/deep/bin.dat", random);
		engine.setArchiveFile(new File(tmp.getRoot(), "t.zip").getPath());
		// The out directory is not created here, so any file in it was written by an extraction.
		engine.setExtractToPath(out.getPath());
	}

	void write(String name, String text) throws IOException {
		write(name, text.getBytes("UTF-8"));
	}

	void write(String name, byte[] data) throws IOException {
		File f = new File(src, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	void compressTree() {
		includeTree();
		engine.compress();
	}

	void includeTree() {
		// The exclusion is set before including, and compressScanExtract confirms that skip.log is
		// absent from the archive.
		engine.setExcludedFiles("*.log");
		engine.includeFiles(src.getPath() + "/*");
	}

	void assertExtracted(String... names) throws IOException {
		// Compares each extracted file byte for byte with the source of the same relative name
		// under src.
		for (String name : names)
			assertArrayEquals(name, Files.readAllBytes(new File(src, name).toPath()), Files.readAllBytes(new File(out, name).toPath()));
	}

	/**
	 * Returns entries sorted by name, each mapped to its compression method and the character
	 * length of its UTF-8 decoded content, e.g. "8 120" for a deflated a.txt; the lengths only
	 * mean something for text entries.
	 */
	Map<String, String> read(File archive) throws IOException {
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile z = ZipFile.builder().setFile(archive).get()) {
			for (ZipArchiveEntry e : Collections.list(z.getEntries()))
				entries.put(e.getName(), e.getMethod() + " " + new String(z.getInputStream(e).readAllBytes(), "UTF-8").length());
		}
		return entries;
	}

	@Test
	public void compressScanExtract() throws Exception {
		engine.setZipComment("the archive");
		includeTree();
		((ZIPFileData) engine.getFiles().get(0)).setComment("first");
		engine.compress();
		Map<String, String> entries = read(new File(engine.getArchiveFile()));
		// Directories appear as entries with a trailing slash, and skip.log is missing because of
		// the *.log exclusion.
		assertEquals("[a.txt, empty.txt, sub/, sub/deep/, sub/deep/bin.dat, with space/, with space/c d.txt]", entries.keySet().toString());
		// Method 8 is deflate, and 120 is the length of HELLO.
		assertEquals("8 120", entries.get("a.txt"));
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(engine.getArchiveFile())) {
			assertEquals("the archive", z.getComment());
			assertEquals("first", z.getEntry("a.txt").getComment());
		}
		// a.txt reports a single progress event at 100 between its begin and end events.
		assertEquals("[begin 0, progress a.txt 100, end 0, begin 1]", events.log.subList(0, 4).toString());

		engine.reset();
		// Clearing the comment before scan proves that the value read next comes from the archive.
		engine.setZipComment("");
		engine.scan();
		assertEquals("the archive", engine.getZipComment());
		ZIPFileData a = (ZIPFileData) engine.getFiles().get(0);
		assertEquals("a.txt", a.getCompressedName());
		assertEquals(120, a.getDecompressedSize());
		assertTrue(a.getCompressedSize() < 120);
		// The upper 16 bits of the attributes hold the Unix mode; masking with 0170000 keeps its
		// file-type bits, which must mark a regular file.
		assertEquals(0100000, a.getAttributes() >>> 16 & 0170000);
		// Zip timestamps have two-second resolution, so both times are compared in units of 2000
		// ms.
		assertEquals(new File(src, "a.txt").lastModified() / 2000, a.getCompressedDate() / 2000);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(HELLO.getBytes());
		assertEquals(crc.getValue(), a.getCRC());
		assertEquals("first", a.getComment());

		events.log.clear();
		// Patterns are separated by |, and the spaces around them do not stop both files from
		// matching.
		engine.extract("*.dat | with space/* ");
		assertExtracted("sub/deep/bin.dat", "with space/c d.txt");
		assertFalse(new File(out, "a.txt").exists());
		// Pins the exact number of events logged for the two extracted entries.
		assertEquals(9, events.log.size());
		engine.extractAll();
		assertExtracted("a.txt", "empty.txt");
		assertTrue(new File(out, "sub/deep").isDirectory());
	}

	@Test
	public void includeWithoutRecursion() {
		engine.setRecurseSubdirectories(false);
		// With recursion off, the wildcard collects only the files directly in src, and naming the
		// sub directory adds nothing; skip.log stays because no exclusion is set in this test.
		engine.includeFiles(src.getPath() + "/*|" + src.getPath() + "/sub");
		StringBuilder names = new StringBuilder();
		for (Object o : engine.getFiles())
			names.append(((ZIPFileData) o).getCompressedName()).append(' ');
		assertEquals("a.txt empty.txt skip.log ", names.toString());
	}

	@Test
	public void levelsStreamsAndFilesByHand() throws Exception {
		// Level 0 makes every entry stored, which shows as method 0 below.
		engine.setCompressionLevel(0);
		// The second argument is the name inside the archive, so the disk path is not used as the
		// entry name.
		engine.getFiles().add(new ZIPFileData(new File(src, "a.txt").getPath(), "x/a.txt"));
		// The content comes from a stream instead of a file; 13 is the length of its text.
		engine.getFiles().add(new ZIPFileData("s.txt", new ByteArrayInputStream("from a stream".getBytes())));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Output goes to memory, so the bytes are copied to a file only so that read can open
		// them.
		engine.setArchiveOutputStream(bytes);
		engine.compress();
		File stored = tmp.newFile("stored.zip");
		Files.write(stored.toPath(), bytes.toByteArray());
		assertEquals("{s.txt=0 13, x/a.txt=0 120}", read(stored).toString());

		engine.reset();
		engine.setZipData(bytes.toByteArray());
		engine.scan();
		// Entries keep the order they were added in, so index 1 is s.txt.
		assertEquals("from a stream", new String(engine.readData(1)));
		// An entry with no disk file still gets mode 0100644: a regular file, readable by all and
		// writable by its owner.
		assertEquals(0100644, ((ZIPFileData) engine.getFiles().get(1)).getAttributes() >>> 16);
		engine.reset();
		// Extraction can also read the archive from an input stream.
		engine.setArchiveInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		engine.extract("x/*");
		assertArrayEquals(HELLO.getBytes(), Files.readAllBytes(new File(out, "x/a.txt").toPath()));
	}

	@Test
	public void readsArchivesOfOthers() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Builds an archive with the JDK writer to show that scan reads archives not written by
		// ZipEngine.
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			z.putNextEntry(new ZipEntry("dir/"));
			z.putNextEntry(new ZipEntry("dir/deflated.txt"));
			z.write(String.join("", Collections.nCopies(500, "abc")).getBytes());
			// A STORED entry needs its size and CRC set before putNextEntry, because
			// ZipOutputStream writes them in the local header.
			ZipEntry entry = new ZipEntry("stored.txt");
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update("hi".getBytes());
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(2);
			entry.setCrc(crc.getValue());
			z.putNextEntry(entry);
			z.write("hi".getBytes());
		}
		engine.setZipData(bytes.toByteArray());
		engine.scan();
		// The directory entry counts, so the two files sit at indices 1 and 2.
		assertEquals(3, engine.getFiles().size());
		// 500 copies of "abc" inflate to 1500 characters.
		assertEquals(1500, new String(engine.readData(1)).length());
		assertEquals("hi", new String(engine.readData(2)));
	}

	@Test
	public void encryption() throws Exception {
		for (int algorithm = 0; algorithm < 4; algorithm++) {
			engine.reset();
			engine.setPassword("secret");
			engine.setEncryptionAlgorithm(algorithm);
			compressTree();
			// The password is cleared before reading, so extraction must obtain it through the
			// password event.
			engine.setPassword("");
			// Setting the same path again before scan is how every test here makes the engine read
			// an archive it has just written.
			engine.setArchiveFile(engine.getArchiveFile());
			engine.scan();
			ZIPFileData a = (ZIPFileData) engine.getFiles().get(0);
			assertTrue(a.getPasswordRequired());
			assertEquals(algorithm, a.getEncryptionAlgorithm());
			events.password = "secret";
			events.log.clear();
			engine.extractAll();
			assertExtracted("a.txt", "empty.txt", "sub/deep/bin.dat");
			assertTrue(events.log.contains("password 0"));

			events.password = "wrong";
			events.log.clear();
			// a.txt already exists from the extraction above, so overwrite is asked before the
			// password, and the wrong answer ends in an error event and a DecodeException.
			assertThrows(DecodeException.class, () -> engine.extract("a.txt"));
			// 43 characters cover the log up to the word error and leave out the code and name
			// that follow it.
			assertEquals("[begin 0, overwrite true, password 0, error", events.log.toString().substring(0, 43));
			events.password = "";
			// An empty answer gives the ERR_PASSWORD code instead.
			assertEquals(ZipEngine.ERR_PASSWORD, assertThrows(DecodeException.class, () -> engine.extract("a.txt")).getCode());
		}
		engine.reset();
		engine.setArchiveFile(engine.getArchiveFile());
		ZIPFileData own = new ZIPFileData(new File(src, "a.txt").getPath(), "own.txt");
		// The password and algorithm set on this entry apply to it alone; plain.txt, given
		// neither, is written unencrypted as checked below.
		own.setPassword("mine");
		own.setEncryptionAlgorithm(3);
		engine.getFiles().add(own);
		engine.getFiles().add(new ZIPFileData(new File(src, "a.txt").getPath(), "plain.txt"));
		engine.compress();
		engine.scan();
		assertEquals(3, ((ZIPFileData) engine.getFiles().get(0)).getEncryptionAlgorithm());
		assertFalse(((ZIPFileData) engine.getFiles().get(1)).getPasswordRequired());
		((ZIPFileData) engine.getFiles().get(0)).setPassword("mine");
		assertEquals(HELLO, new String(engine.readData(0)));
	}

	@Test
	public void overwriteSkipAbortAndErrors() throws Exception {
		engine.setCompressionLevel(0);
		// Skipping index 1 during compression leaves empty.txt out of the archive.
		events.skipAt = 1;
		compressTree();
		assertFalse(read(new File(engine.getArchiveFile())).containsKey("empty.txt"));
		events.skipAt = -1;
		engine.extractAll();
		File a = new File(out, "a.txt");
		// The changed content reveals below whether the next extraction replaced the file.
		Files.write(a.toPath(), "changed".getBytes());
		engine.setOverwriteFiles(false);
		events.overwrite = false;
		events.log.clear();
		// With both the engine and the listener refusing, a.txt keeps its changed text, although
		// the entry still reports progress and end.
		engine.extract("a.txt");
		assertEquals("[begin 0, overwrite false, progress a.txt 100, end 0]", events.log.toString());
		assertEquals("changed", new String(Files.readAllBytes(a.toPath())));
		events.overwrite = true;
		events.skipAt = 1;
		events.abortAt = 2;
		events.log.clear();
		// Entry 0 is replaced because the listener answers true to the proposed false; entry 1 is
		// skipped with no end event, and aborting at entry 2 stops the run with nothing logged
		// after its begin.
		engine.extractAll();
		assertExtracted("a.txt");
		assertEquals("[begin 0, overwrite false, progress a.txt 100, end 0, begin 1, begin 2]", events.log.toString());

		byte[] archive = Files.readAllBytes(new File(engine.getArchiveFile()).toPath());
		// Offset 30 is the size of the fixed local header, so adding the name length points at the
		// first data byte of the first entry when it has no extra field; because the data is
		// stored, flipping one bit breaks only the CRC check.
		archive[30 + "a.txt".length()] ^= 1;
		engine.setZipData(archive);
		events.abortAt = events.skipAt = -1;
		events.log.clear();
		assertEquals(ZipEngine.ERR_CRC, assertThrows(DecodeException.class, () -> engine.extractAll()).getCode());
		// The error event fires with the entry name before the exception is thrown.
		assertEquals("error 2 a.txt", events.log.get(events.log.size() - 1));
		events.ignore = true;
		events.log.clear();
		// With ignore set, the same error is logged third, after begin and overwrite, and
		// extraction goes on to the next entry.
		engine.extractAll();
		assertEquals("error 2 a.txt", events.log.get(2));
		assertTrue(events.log.contains("end 1"));
	}

	@Test
	public void appendDeleteUpdate() throws Exception {
		engine.includeFiles(src.getPath() + "/a.txt");
		// Aborting at the first file leaves no archive on disk.
		events.abortAt = 0;
		engine.compress();
		assertFalse(new File(engine.getArchiveFile()).exists());
		events.abortAt = -1;
		engine.setZipComment("old");
		engine.compress();
		engine.reset();
		engine.setArchiveFile(engine.getArchiveFile());
		engine.setZipComment("new");
		engine.includeFiles(src.getPath() + "/a.txt|" + src.getPath() + "/empty.txt");
		// Appending keeps a single a.txt, adds empty.txt and replaces the old comment with the new
		// one.
		engine.appendFiles();
		File archive = new File(engine.getArchiveFile());
		assertEquals("[a.txt, empty.txt]", read(archive).keySet().toString());
		assertEquals("new", comment(archive));

		write("a.txt", "new text");
		engine.setArchiveFile(engine.getArchiveFile());
		engine.includeFiles(src.getPath() + "/a.txt");
		// update rewrites a.txt from the changed source, now 8 characters long, and leaves
		// empty.txt as it was.
		engine.update("a.txt");
		assertEquals("{a.txt=0 8, empty.txt=0 0}", read(archive).toString());

		engine.setArchiveFile(engine.getArchiveFile());
		// Deleting by pattern also drops the entry from getFiles, and the archive comment survives
		// the rewrite.
		engine.delete("a*");
		assertEquals("[empty.txt]", read(archive).keySet().toString());
		assertEquals(1, engine.getFiles().size());
		assertEquals("new", comment(archive));

		engine.reset();
		engine.setArchiveFile(new File(tmp.getRoot(), "other.zip").getPath());
		engine.includeFiles(src.getPath() + "/a.txt");
		engine.compress();
		// After reset no comment is set, so the new archive has none and java.util.zip reports
		// null.
		assertNull(comment(new File(engine.getArchiveFile())));
	}

	static String comment(File archive) throws IOException {
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(archive)) {
			return z.getComment();
		}
	}
}
