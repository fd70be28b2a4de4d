/*
 * The shared base of the archive engines. It holds the component that receives events, an abort
 * flag and a key=value settings table, and supplies wildcard matching and file collection.
 * beginFile, endFile, progress, error and overwriteTarget each raise one event when a sink is set.
 * The handler answers through one-element arrays, and that answer decides the engine's next step.
 */
package PrinoLia;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.Hashtable;
import java.util.List;

public class EngineBase {

	protected ZipComponent sink;

	public boolean initializing;

	protected boolean guiAvailable;

	/**
	 * Volatile, so abort can be called from a thread other than the one running the engine.
	 */
	protected volatile boolean aborted;

	private final Hashtable settings = new Hashtable();

	protected EngineBase(ZipComponent sink) {
		this.sink = sink;
	}

	public void setGuiAvailable(boolean flag) {
		guiAvailable = flag;
	}

	public void abort() {
		aborted = true;
	}

	/**
	 * With '=', the trimmed key and value are stored and "" is returned. Without it, the trimmed
	 * key is looked up, giving "" when unset. For example, config("a = b") then config("a")
	 * returns "b".
	 */
	public String config(String s) {
		int pos = s.indexOf('=');
		if (pos < 0) {
			Object value = settings.get(s.trim());
			return value != null ? (String) value : "";
		}
		settings.put(s.substring(0, pos).trim(), s.substring(pos + 1).trim());
		return "";
	}

	public void reportError(DecodeException e) {
		throw e;
	}

	public static boolean matches(String pattern, String name) {
		return matches(pattern.replace('\\', '/'), 0, name.replace('\\', '/'), 0);
	}

	/**
	 * '*' tries every split of the rest of the name, longest first, and '?' matches any one
	 * character. Matching is case-sensitive; for example, "*.txt" matches "a.txt" when '*' takes
	 * "a".
	 */
	private static boolean matches(String pattern, int p, String name, int n) {
		for (; p < pattern.length(); p++, n++) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int i = name.length(); i >= n; i--)
					if (matches(pattern, p + 1, name, i))
						return true;
				return false;
			}
			if (n >= name.length() || (c != '?' && c != name.charAt(n)))
				return false;
		}
		return n == name.length();
	}

	public static boolean matchesAny(String patterns, String name) {
		// Patterns are split on '|'. A name matches if any pattern fits the whole path or only its
		// part after the last '/'.
		String parts[] = ByteUtils.split(patterns, "|", true, false);
		for (int i = 0; i < parts.length; i++)
			if (matches(parts[i], name) || matches(parts[i], name.substring(name.lastIndexOf('/') + 1)))
				return true;
		return false;
	}

	// Adds {file, name relative to the pattern's folder} for every file a pattern names.
	public static void collectFiles(String patterns, String excluded, boolean recurse, List found) {
		String parts[] = ByteUtils.split(patterns, "|", true, false);
		for (int i = 0; i < parts.length; i++) {
			File file = new File(parts[i]);
			// An existing path is taken as given and named after its last component once '.' and
			// '..' are resolved. Otherwise the last segment is a wildcard, applied to the sorted
			// entries of its parent folder.
			if (file.exists()) {
				collect(file, file.getAbsoluteFile().toPath().normalize().toFile().getName(), excluded, recurse, found);
				continue;
			}
			File folder = file.getAbsoluteFile().getParentFile();
			String children[] = folder != null ? folder.list() : null;
			// A missing or unlistable folder is skipped without an error.
			if (children == null)
				continue;
			java.util.Arrays.sort(children);
			for (int j = 0; j < children.length; j++)
				if (matches(file.getName(), children[j]))
					collect(new File(folder, children[j]), children[j], excluded, recurse, found);
		}
	}

	private static void collect(File file, String name, String excluded, boolean recurse, List found) {
		// Exclusions are tested on the relative name, so an excluded folder is skipped with all of
		// its contents. Symbolic links are not followed, so a link to a folder is added as a file.
		// Without recursion, folders are left out entirely; with it, a folder is added with a
		// trailing '/' before its sorted children.
		if (excluded != null && excluded.length() > 0 && matchesAny(excluded, name))
			return;
		if (!Files.isDirectory(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
			found.add(new Object[] {file, name});
			return;
		}
		if (!recurse)
			return;
		found.add(new Object[] {file, name + "/"});
		String children[] = file.list();
		java.util.Arrays.sort(children);
		for (int i = 0; i < children.length; i++)
			collect(new File(file, children[i]), name + "/" + children[i], excluded, true, found);
	}

	protected boolean beginFile(int index) {
		// One-element arrays let the event handler pass its answer back.
		boolean skip[] = {false};
		if (sink != null)
			sink.fireBeginFile(index, skip);
		return skip[0];
	}

	protected void endFile(int index) {
		if (sink != null)
			sink.fireEndFile(index);
	}

	protected void progress(byte data[], String filename, long done, long total) {
		if (sink != null)
			sink.fireProgress(data, filename, done, total > 0 ? (int) (done * 100 / total) : 100);
	}

	// Raises Error; goes on (returns) only when the handler sets ignore.
	protected void error(DecodeException e, int index, String filename) {
		boolean ignore[] = {false};
		if (sink != null)
			sink.fireError(e.getMessage(), e.getCode(), index, filename, ignore);
		if (!ignore[0])
			throw e;
	}

	// The file to write, or null when an existing one is to be kept.
	protected File overwriteTarget(File target, boolean overwriteFiles) {
		// A symbolic link counts as existing even when its target does not.
		if (!Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS))
			return target;
		String filename[] = {target.getPath()};
		boolean overwrite[] = {overwriteFiles};
		// The handler may rename the target or change the decision; without a sink, overwriteFiles
		// alone decides.
		if (sink != null)
			sink.fireOverwrite(filename, overwrite);
		return overwrite[0] ? new File(filename[0]) : null;
	}
}
