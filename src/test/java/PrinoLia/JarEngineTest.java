/*
 * Tests JarEngine on a temporary source folder, checking each archive through the JDK's own jar
 * classes. One test builds a JAR and checks that the manifest entries come first, with a generated
 * manifest and with one read from a file. The other test reads a JAR written by JarOutputStream,
 * extracts it, then appends and deletes entries. setUp adds a listener to the shared Jar that logs
 * each begin by entry name and each end by index, and skips the entry whose index equals skipAt.
 */
package PrinoLia;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.jar.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import telrifen.*;

public class JarEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Jar jar = new Jar();
	/**
	 * The same Jar is passed for both arguments, so the listener added to it in setUp receives the
	 * engine's events.
	 */
	JarEngine engine = new JarEngine(jar, jar);
	List<String> log = new ArrayList<>();
	/**
	 * Index the listener marks as skipped; -1 matches no index, so nothing is skipped until a test
	 * sets it.
	 */
	int skipAt = -1;
	File src, archive;

	@Before
	public void setUp() throws Exception {
		jar.addJarEventListener(new DefaultJarEventListener() {
			public void beginFile(JarBeginFileEvent e) {
				// The name is looked up in the engine's own file list at the event index, so the
				// log also shows the manifest entries the engine adds ahead of the user's files.
				log.add("begin " + ((ArchiveFileEntry) engine.getFiles().get(e.index)).getCompressedName());
				e.skip = e.index == skipAt;
			}

			public void endFile(JarEndFileEvent e) {
				log.add("end " + e.index);
			}
		});
		src = tmp.newFolder("src");
		new File(src, "pkg").mkdir();
		Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(src, "pkg/B.txt").toPath(), "b".getBytes());
		archive = new File(tmp.getRoot(), "t.jar");
		engine.setArchiveFile(archive.getPath());
	}

	List<String> names() throws IOException {
		List<String> names = new ArrayList<>();
		try (JarInputStream in = new JarInputStream(new FileInputStream(archive))) {
			// JarInputStream reads META-INF/ and the manifest itself when they lead the archive,
			// so names() lists only the entries after them.
			assertNotNull(in.getManifest());
			for (JarEntry e; (e = in.getNextJarEntry()) != null;)
				names.add(e.getName());
		}
		return names;
	}

	@Test
	public void compressWritesTheManifestFirst() throws Exception {
		engine.getFiles().add(new ArchiveFileEntry(new File(src, "gone").getPath(), "gone"));
		assertThrows(DecodeException.class, engine::compress);
		// Index 2 works because compress has already put META-INF/ and META-INF/MANIFEST.MF ahead
		// of the missing file's entry.
		engine.getFiles().remove(2);
		log.clear();
		engine.includeFiles(src.getPath() + "/*");
		// Index 2 is a.txt, so the log shows its begin with no end, and names() shows it was left
		// out of the archive.
		skipAt = 2;
		engine.compress();
		assertEquals("[begin META-INF/, end 0, begin META-INF/MANIFEST.MF, end 1, begin a.txt, begin pkg/, end 3, begin pkg/B.txt, end 4]", log.toString());
		try (JarFile j = new JarFile(archive)) {
			assertEquals("1.0", j.getManifest().getMainAttributes().getValue("Manifest-Version"));
			assertEquals("META-INF/", j.entries().nextElement().getName());
		}
		assertEquals("[pkg/, pkg/B.txt]", names().toString());

		File manifest = tmp.newFile("manifest.txt");
		Files.write(manifest.toPath(), "Manifest-Version: 1.0\r\nMain-Class: pkg.Main\r\n".getBytes());
		// A supplied manifest file replaces the generated manifest, so its Main-Class attribute
		// appears in the written JAR.
		engine.setManifestFile(manifest.getPath());
		skipAt = -1;
		engine.compress();
		try (JarFile j = new JarFile(archive)) {
			assertEquals("pkg.Main", j.getManifest().getMainAttributes().getValue("Main-Class"));
			assertEquals(4, j.size());
		}
	}

	@Test
	public void readsExtractsAndChangesJarsOfTheJdk() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "x.Main");
		// JarOutputStream writes META-INF/MANIFEST.MF with no META-INF/ directory entry, so scan
		// puts the manifest at index 0 and the class entry at index 1.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(archive), manifest)) {
			out.putNextEntry(new JarEntry("x/Main.class"));
			out.write(new byte[100]);
		}
		engine.scan();
		assertEquals("META-INF/MANIFEST.MF", ((ArchiveFileEntry) engine.getFiles().get(0)).getCompressedName());
		assertEquals(100, ((ArchiveFileEntry) engine.getFiles().get(1)).getDecompressedSize());
		File out = new File(tmp.getRoot(), "out");
		engine.setExtractToPath(out.getPath());
		engine.extractAll();
		try (InputStream in = new FileInputStream(new File(out, "META-INF/MANIFEST.MF"))) {
			assertEquals("x.Main", new Manifest(in).getMainAttributes().getValue("Main-Class"));
		}
		assertEquals(100, new File(out, "x/Main.class").length());

		engine.reset();
		assertEquals(0, engine.getFiles().size());
		engine.setArchiveFile(archive.getPath());
		engine.includeFiles(src.getPath() + "/a.txt");
		// appendFiles keeps the existing entries and adds a.txt after them. names() hides the
		// manifest, so only two names remain.
		engine.appendFiles();
		assertEquals("[x/Main.class, a.txt]", names().toString());
		engine.delete("x/*");
		assertEquals("[a.txt]", names().toString());
	}
}
