/*
 * A ZipEngine variant for JAR archives. compress rebuilds the file list so that META-INF/ and the
 * manifest come first, then passes it to the inherited write. minimal remembers the generated
 * manifest, so a later compress can tell it from one the caller supplied.
 */
package PrinoLia;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

public class JarEngine extends ZipEngine {

	private static final String MANIFEST_FOLDER = "META-INF/", MANIFEST = "META-INF/MANIFEST.MF";

	private String manifestFile = "";

	// the minimal manifest the last compress made
	private ArchiveFileEntry minimal;

	public JarEngine(ZipComponent sink, Object lock) {
		super(sink, lock);
	}

	protected ArchiveFileEntry newEntry() {
		return new ArchiveFileEntry();
	}

	public String getManifestFile() {
		return manifestFile;
	}

	public void setManifestFile(String file) {
		manifestFile = file != null ? file : "";
	}

	// Writes META-INF/ and META-INF/MANIFEST.MF first: the ManifestFile, else the manifest among Files, else a minimal one.
	public void compress() {
		// Works on a copy, so files keeps the caller's entries. Manifest and folder entries,
		// matched in any case, are removed so each is written once. Scanning backwards keeps
		// indices valid during removal, and the earliest listed manifest is the one kept.
		List list = new Vector(files);
		ArchiveFileEntry manifest = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			String name = nameOf((ArchiveFileEntry) list.get(i));
			if (name.equalsIgnoreCase(MANIFEST))
				manifest = (ArchiveFileEntry) list.remove(i);
			else if (name.equalsIgnoreCase(MANIFEST_FOLDER))
				list.remove(i);
		}
		// A set ManifestFile overrides any listed manifest. When none is listed, or only the
		// earlier generated one, a fresh minimal manifest with a new stream is built.
		if (manifestFile.length() > 0)
			manifest = new ArchiveFileEntry(manifestFile, MANIFEST);
		else if (manifest == null || manifest == minimal)
			manifest = minimal = new ArchiveFileEntry(MANIFEST,
					new ByteArrayInputStream("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8)));
		list.add(0, new ArchiveFileEntry(MANIFEST_FOLDER));
		list.add(1, manifest);
		write(list);
	}
}
