/*
 * Offers ZIP compression and extraction as a JavaBean by forwarding properties and operations to a
 * ZcompressEngine, turning DecodeException into TelriFenException. Each operation first runs a
 * runtime key check, at most once per instance after it succeeds. The engine is constructed with
 * this instance, which as a ZcompressEventSink turns fire calls into events for the single
 * registered listener. Values the listener changes are copied back to the caller through
 * one-element arrays.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.ZcompressEventSink;
import PrinoLia.ZcompressEngine;
import PrinoLia.DecodeException;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Description: Compress and/or extract files in ZIP archives.
 *			
 */
public class Zcompress implements ZcompressEventSink, Serializable {
	private transient String archiveName = null;
	/**
	 * Not transient, unlike the listener, so it is kept when the bean is serialized.
	 */
	private ZcompressEngine engine;

	private transient ZcompressEventListener eventListener = null;


	private String runtimeLicense = null;
	/**
	 * Set only after a runtime key check returns normally, so a failed check is retried on the
	 * next operation.
	 */
	private boolean keyChecked = false;

	public String getAbout() { 
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * Discards the value; getAbout always returns the text from AboutPropertyEditor.
	 */
	public void setAbout(String about) { }

	public Zcompress() {
		try {
			engine = new ZcompressEngine(this, this);
			// Default values are applied while initializing is true. Any DecodeException is
			// swallowed, and the flag is cleared afterwards on both paths.
			engine.initializing = true;
			engine.setGuiAvailable(Beans.isGuiAvailable());
			engine.setArchiveFile("");
			engine.setFileDecompressedName("");
		} catch (DecodeException e) { }
		engine.initializing = false;
	}


	/** The fully qualified name of the compressed archive. */
	public String getArchiveFile() {
		return engine.getArchiveFile();
	}

	/** The fully qualified name of the compressed archive. */
	public void setArchiveFile(String propVal) throws TelriFenException {
		try {
			engine.setArchiveFile(propVal);
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** The fully qualified name of the decompressed file. */
	public String getFileDecompressedName() {
		return engine.getFileDecompressedName();
	}

	/** The fully qualified name of the decompressed file. */
	public void setFileDecompressedName(String propVal) throws TelriFenException {
		try {
			engine.setFileDecompressedName(propVal);
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}


	public String getRuntimeLicense() {
		// A non-empty license is cached and returned without consulting RuntimeKeyChecker again.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}

		try {
			// keyClass is loaded lazily from strings[0] and then reused. A missing class raises
			// NoClassDefFoundError, which is not an Exception and so escapes this catch.
			runtimeLicense = RuntimeKeyChecker.checkMachineKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, new int[1]); 
		} catch (Exception e) { }

		// Callers get an empty string, never null, when no license could be obtained.
		return (runtimeLicense == null) ? "" : runtimeLicense;
	}

	public void setRuntimeLicense(String runtimeLicense) {
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			this.runtimeLicense = runtimeLicense;
		}
		// An empty string clears the stored license, so the next getRuntimeLicense asks the
		// machine key checker again.
		if (runtimeLicense.equals("")) this.runtimeLicense = null;
	}


	/** Stops the processing of the control. */
	public void abort() throws TelriFenException {
		try {
			if (!keyChecked) {
				// A DecodeException from either the key check or the engine call below becomes a
				// TelriFenException.
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}
			engine.abort();
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** Compresses the input into the archive. */
	public void compress() throws TelriFenException {
		try {
			if (!keyChecked) {
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}
			engine.compress();
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** Used to set or retrieve configuration settings for the component. */
	public String config(String configurationString) throws TelriFenException {
		try {
			if (!keyChecked) {
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}
			// Returns whatever the engine reports for the configuration string.
			return engine.config(configurationString);
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** Extracts the files from the archive. */
	public void extract() throws TelriFenException {
		try {
			if (!keyChecked) {
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}
			engine.extract();
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** Stream to read the archive file from. */
	public void setArchiveInputStream(InputStream inStream) throws TelriFenException {
		try {
			if (!keyChecked) {
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}
			engine.setArchiveInputStream(inStream);
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** Stream to write the archive file to. */
	public void setArchiveOutputStream(OutputStream outStream) throws TelriFenException {
		try {
			if (!keyChecked) {
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}
			engine.setArchiveOutputStream(outStream);
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}

	/** Input data stream to compress. */
	public void setFileInputStream(InputStream inStream) throws TelriFenException {
		try {
			if (!keyChecked) {
				RuntimeKeyChecker.checkRuntimeKey(35, keyClass == null ? (keyClass = loadClass(strings[0])) : keyClass, runtimeLicense); 
				keyChecked = true;
			}

			engine.setFileInputStream(inStream);
		} catch (DecodeException e) {
			throw new TelriFenException(e);
		}
	}


	/**
	 * The one-element skip array is an in-out value: the listener sees it as e.skip, and its final
	 * value is written back.
	 */
	public void fireBeginFile(int filesIndex, boolean[] skip) {
		if (eventListener != null) {
			ZcompressBeginFileEvent e = new ZcompressBeginFileEvent(this);
			e.index = filesIndex;
			e.skip = skip[0];
			try {
				eventListener.beginFile(e);
			} catch (Throwable throwable) {
				// Any Throwable from the listener is turned into a DecodeException with code -1
				// and a message of strings[1] followed by the throwable's message ("null" if it
				// has none). It goes to the listener's error handler, then to the engine.
				DecodeException exception = new DecodeException(throwable, -1, strings[1].concat(String.valueOf(throwable.getMessage())));
				ZcompressErrorEvent ev = new ZcompressErrorEvent(this);
				ev.errorCode = exception.getCode();
				ev.description = exception.getMessage();
				eventListener.error(ev);
				engine.reportError(exception);
			}
			// Copied back even when the listener threw, using whatever it had set on e before
			// failing.
			skip[0] = e.skip;
		}
	}


	public void fireEndFile(int filesIndex) {
		if (eventListener != null) {
			ZcompressEndFileEvent e = new ZcompressEndFileEvent(this);
			e.index = filesIndex;
			try {
				eventListener.endFile(e);
			} catch (Throwable throwable) {
				DecodeException exception = new DecodeException(throwable, -1, strings[1].concat(String.valueOf(throwable.getMessage())));
				ZcompressErrorEvent ev = new ZcompressErrorEvent(this);
				ev.errorCode = exception.getCode();
				ev.description = exception.getMessage();
				eventListener.error(ev);
				engine.reportError(exception);
			}
		}
	}


	/**
	 * The ignore array works like skip in fireBeginFile: its value goes in, and the listener's
	 * choice comes back out.
	 */
	public void fireError(String description, int errorCode, int filesIndex, String filename, boolean[] ignore) {
		if (eventListener != null) {
			ZcompressErrorEvent e = new ZcompressErrorEvent(this);
			e.description = description;
			e.errorCode = errorCode;
			e.index = filesIndex;
			e.filename = filename;
			e.ignore = ignore[0];
			try {
				eventListener.error(e);
			} catch (Throwable throwable) {
				// Here the failing call is the error handler itself, so the exception goes only to
				// engine.reportError and not back to the listener.
				DecodeException exception = new DecodeException(throwable, -1, strings[1].concat(String.valueOf(throwable.getMessage())));
				engine.reportError(exception);
			}
			ignore[0] = e.ignore;
		}
	}


	/**
	 * Both arrays are in-out. The listener may rename the target file and change the overwrite
	 * decision, and both values are returned.
	 */
	public void fireOverwrite(String[] targetFile, boolean[] doOverwrite) {
		if (eventListener != null) {
			ZcompressOverwriteEvent e = new ZcompressOverwriteEvent(this);
			e.filename = targetFile[0];
			e.overwrite = doOverwrite[0];
			try {
				eventListener.overwrite(e);
			} catch (Throwable throwable) {
				DecodeException exception = new DecodeException(throwable, -1, strings[1].concat(String.valueOf(throwable.getMessage())));
				ZcompressErrorEvent ev = new ZcompressErrorEvent(this);
				ev.errorCode = exception.getCode();
				ev.description = exception.getMessage();
				eventListener.error(ev);
				engine.reportError(exception);
			}
			targetFile[0] = e.filename;
			doOverwrite[0] = e.overwrite;
		}
	}


	/**
	 * Notifies only, with nothing copied back; a listener failure is routed exactly as in
	 * fireBeginFile.
	 */
	public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
		if (eventListener != null) {
			ZcompressProgressEvent e = new ZcompressProgressEvent(this);
			e.data = data;
			e.filename = filename;
			e.bytesProcessed = bytesProcessed;
			e.percentProcessed = percentProcessed;
			try {
				eventListener.progress(e);
			} catch (Throwable throwable) {
				DecodeException exception = new DecodeException(throwable, -1, strings[1].concat(String.valueOf(throwable.getMessage())));
				ZcompressErrorEvent ev = new ZcompressErrorEvent(this);
				ev.errorCode = exception.getCode();
				ev.description = exception.getMessage();
				eventListener.error(ev);
				engine.reportError(exception);
			}
		}
	}


	/**
	 *  Register a ZcompressEventListener with this Zcompress instance.
	 */
	public synchronized void addZcompressEventListener(ZcompressEventListener l) throws TooManyListenersException {
		// Only one listener is allowed; a second registration throws until the first is removed.
		if (eventListener != null)
			throw new TooManyListenersException();
		eventListener = l;
	}

	/** 
	 *  Unregister a ZcompressEventListener from this Zcompress instance.
	 */
	public synchronized void removeZcompressEventListener(ZcompressEventListener l) {
		// Clears the current listener whatever argument is passed.
		eventListener = null;
	}

	/**
	 * Shared by all instances; the first key check or license lookup fills it in.
	 */
	static Class keyClass;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// Rethrown as an Error, which the DecodeException and Exception catches in this class
			// do not intercept.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Strings are stored masked; each char is XORed with a five-value key. */
	private static String unmask(String masked) {
		// Works on a char copy and XORs each position with a key from its index mod 5, e.g. index
		// 3 uses 91. The result is interned.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 38;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * strings[0] names the class handed to RuntimeKeyChecker; strings[1] prefixes messages for
	 * listener failures.
	 */
	private final static String [] strings = {
		unmask(""),
		unmask(""),
	};
}
