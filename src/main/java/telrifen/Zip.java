/*
 * A serializable zip bean that forwards every property and operation to a ZipEngine, which it
 * builds with itself as both engine arguments. Setters wrap the engine's DecodeException in
 * TelriFenException. Operations first run a runtime-key check, at most once per successful check
 * per instance, and then delegate. The engine calls back through the ZipEventSink fire methods.
 * Each fire method copies arguments into an event, hands it to the one registered listener and
 * writes the listener's edits back through one-element arrays. A listener that throws is turned
 * into a DecodeException and reported to both the listener and the engine.
 */
package telrifen;

import PrinoLia.ZipEngine;
import PrinoLia.ZipEventSink;
import PrinoLia.RuntimeKeyChecker;
import PrinoLia.ByteUtils;
import PrinoLia.DecodeException;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Zip
    implements ZipEventSink, Serializable
{

    public String getAbout()
    {
        return AboutPropertyEditor.getAboutText();
    }

    public void setAbout(String s)
    {
    }

    /**
     * Defaults are applied while engine.initializing is true, and the flag is cleared afterwards.
     */
    public Zip()
    {
        try
        {
            engine = new ZipEngine(this, this);
            engine.initializing = true;
            engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.setArchiveFile("");
            engine.setCompressionLevel(4);
            engine.setEncryptionAlgorithm(eaDefault);
            engine.setExcludedFiles("");
            engine.setExtractToPath("");
            engine.setOverwriteFiles(true);
            engine.setPassword("");
            engine.setRecurseSubdirectories(true);
            engine.setZipComment("");
        }
        catch(DecodeException decodeexception) { }
        // This line is outside the try, so the flag is cleared even when a default setter throws.
        // Any defaults after the failing one are then left unapplied.
        engine.initializing = false;
    }

    public String getArchiveFile()
    {
        return engine.getArchiveFile();
    }

    /**
     * Every setter uses the same pattern: delegate to the engine and rethrow a DecodeException as
     * TelriFenException. Getters delegate with no wrapping.
     */
    public void setArchiveFile(String s)
        throws TelriFenException
    {
        try
        {
            engine.setArchiveFile(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public int getCompressionLevel()
    {
        return engine.getCompressionLevel();
    }

    public void setCompressionLevel(int i)
        throws TelriFenException
    {
        try
        {
            engine.setCompressionLevel(i);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public int getEncryptionAlgorithm()
    {
        return engine.getEncryptionAlgorithm();
    }

    public void setEncryptionAlgorithm(int i)
        throws TelriFenException
    {
        try
        {
            engine.setEncryptionAlgorithm(i);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public String getExcludedFiles()
    {
        return engine.getExcludedFiles();
    }

    public void setExcludedFiles(String s)
        throws TelriFenException
    {
        try
        {
            engine.setExcludedFiles(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public String getExtractToPath()
    {
        return engine.getExtractToPath();
    }

    public void setExtractToPath(String s)
        throws TelriFenException
    {
        try
        {
            engine.setExtractToPath(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    /**
     * Each call builds a new ZIPFileList around the engine's current file collection, passing
     * false.
     */
    public ZIPFileList getFiles()
    {
        return new ZIPFileList(engine.getFiles(), false);
    }

    public boolean isOverwriteFiles()
    {
        return engine.isOverwriteFiles();
    }

    public void setOverwriteFiles(boolean flag)
        throws TelriFenException
    {
        try
        {
            engine.setOverwriteFiles(flag);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public String getPassword()
    {
        return engine.getPassword();
    }

    public void setPassword(String s)
        throws TelriFenException
    {
        try
        {
            engine.setPassword(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public boolean isRecurseSubdirectories()
    {
        return engine.isRecurseSubdirectories();
    }

    public void setRecurseSubdirectories(boolean flag)
        throws TelriFenException
    {
        try
        {
            engine.setRecurseSubdirectories(flag);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public String getZipComment()
    {
        return engine.getZipComment();
    }

    public void setZipComment(String s)
        throws TelriFenException
    {
        try
        {
            engine.setZipComment(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    /**
     * The array is cloned, so later writes by the caller do not reach the engine. A null array is
     * passed through as null.
     */
    public void setZipData(byte data[])
        throws TelriFenException
    {
        try
        {
            engine.setZipData(data != null ? data.clone() : null);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void setZipData(byte data[], int offset, int length)
        throws TelriFenException
    {
        try
        {
            // ByteUtils.copyRange is given the caller's offset and length, so the engine receives
            // only that slice.
            engine.setZipData(ByteUtils.copyRange(data, offset, length));
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void setZipData(String s)
        throws TelriFenException
    {
        try
        {
            // getBytes uses the platform default charset. A null string throws
            // NullPointerException here, which is not caught and is not wrapped.
            engine.setZipData(s.getBytes());
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    /**
     * Returns a stored non-empty license as is. Otherwise it asks checkMachineKey for product code
     * 31, using the class named by strings[1]. Exceptions from that path are swallowed, so the
     * result is the stored value or "" and never null.
     */
    public String getRuntimeLicense()
    {
        if(runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;
        try
        {
            runtimeLicense = RuntimeKeyChecker.checkMachineKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), new int[1]);
        }
        catch(Exception exception) { }
        return runtimeLicense != null ? runtimeLicense : "";
    }

    /**
     * A non-empty string is stored. Null or "" clears the field to null, so getRuntimeLicense will
     * query the machine key again.
     */
    public void setRuntimeLicense(String s)
    {
        if(s != null && s.length() > 0)
            runtimeLicense = s;
        if(s == null || s.equals(""))
            runtimeLicense = null;
    }

    /**
     * Every operation method starts with this gate. checkRuntimeKey runs with code 31, the cached
     * class and the current runtimeLicense. If the check throws, runtimeKeyChecked stays false and
     * the next operation retries. Once it passes, later calls skip it, even after
     * setRuntimeLicense changes the key. A DecodeException from the check or the engine becomes
     * TelriFenException.
     */
    public void abort()
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.abort();
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void appendFiles()
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.appendFiles();
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void compress()
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.compress();
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    /**
     * Same gate as the other operations, but the engine's string result is returned to the caller.
     */
    public String config(String s)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            return engine.config(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void delete(String s)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.delete(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void extract(String s)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.extract(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void extractAll()
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.extractAll();
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void includeFiles(String s)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.includeFiles(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void reset()
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.reset();
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void scan()
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.scan();
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    /**
     * Unlike the plain property setters, both stream setters run the runtime-key gate before
     * handing the stream to the engine.
     */
    public void setArchiveInputStream(InputStream inputstream)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.setArchiveInputStream(inputstream);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void setArchiveOutputStream(OutputStream outputstream)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.setArchiveOutputStream(outputstream);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    public void update(String s)
        throws TelriFenException
    {
        try
        {
            if(!runtimeKeyChecked)
            {
                RuntimeKeyChecker.checkRuntimeKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(strings[1])), runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.update(s);
        }
        catch(DecodeException decodeexception)
        {
            throw new TelriFenException(decodeexception);
        }
    }

    /**
     * The engine calls this before each file. skip is an in/out flag: the listener may change
     * event.skip, and the new value is written back into skip[0]. When no listener is registered,
     * skip[0] is left unchanged.
     */
    public void fireBeginFile(int index, boolean skip[])
    {
        if(eventListener != null)
        {
            ZipBeginFileEvent zipbeginfileevent = new ZipBeginFileEvent(this);
            zipbeginfileevent.index = index;
            zipbeginfileevent.skip = skip[0];
            try
            {
                eventListener.beginFile(zipbeginfileevent);
            }
            catch(Throwable throwable)
            {
                // A listener failure becomes a DecodeException with code -1 and message strings[0]
                // followed by the throwable's message. String.valueOf turns a null message into
                // "null". It is sent to the listener's error handler and then to
                // engine.reportError.
                DecodeException decodeexception = new DecodeException(throwable, -1, strings[0].concat(String.valueOf(throwable.getMessage())));
                ZipErrorEvent ziperrorevent = new ZipErrorEvent(this);
                ziperrorevent.errorCode = decodeexception.getCode();
                ziperrorevent.description = decodeexception.getMessage();
                eventListener.error(ziperrorevent);
                engine.reportError(decodeexception);
            }
            // This write-back runs even after a listener failure, so a skip value set before the
            // throw is kept.
            skip[0] = zipbeginfileevent.skip;
        }
    }

    /**
     * There is no out parameter here; only the index reaches the listener, and failures are
     * reported as in fireBeginFile.
     */
    public void fireEndFile(int index)
    {
        if(eventListener != null)
        {
            ZipEndFileEvent zipendfileevent = new ZipEndFileEvent(this);
            zipendfileevent.index = index;
            try
            {
                eventListener.endFile(zipendfileevent);
            }
            catch(Throwable throwable)
            {
                DecodeException decodeexception = new DecodeException(throwable, -1, strings[0].concat(String.valueOf(throwable.getMessage())));
                ZipErrorEvent ziperrorevent = new ZipErrorEvent(this);
                ziperrorevent.errorCode = decodeexception.getCode();
                ziperrorevent.description = decodeexception.getMessage();
                eventListener.error(ziperrorevent);
                engine.reportError(decodeexception);
            }
        }
    }

    /**
     * ignore[0] seeds event.ignore and receives the listener's choice. If the listener's error
     * handler throws, the failure goes only to engine.reportError, not back into error().
     */
    public void fireError(String description, int errorCode, int index, String filename, boolean ignore[])
    {
        if(eventListener != null)
        {
            ZipErrorEvent ziperrorevent = new ZipErrorEvent(this);
            ziperrorevent.description = description;
            ziperrorevent.errorCode = errorCode;
            ziperrorevent.index = index;
            ziperrorevent.filename = filename;
            ziperrorevent.ignore = ignore[0];
            try
            {
                eventListener.error(ziperrorevent);
            }
            catch(Throwable throwable)
            {
                // If the listener's error handler throws, the failure goes only to
                // engine.reportError and error() is not called again.
                DecodeException decodeexception = new DecodeException(throwable, -1, strings[0].concat(String.valueOf(throwable.getMessage())));
                engine.reportError(decodeexception);
            }
            ignore[0] = ziperrorevent.ignore;
        }
    }

    /**
     * Both arrays are in/out. The listener may rename the target through event.filename and choose
     * whether to overwrite, and index 0 of each array receives the result.
     */
    public void fireOverwrite(String filename[], boolean overwrite[])
    {
        if(eventListener != null)
        {
            ZipOverwriteEvent zipoverwriteevent = new ZipOverwriteEvent(this);
            zipoverwriteevent.filename = filename[0];
            zipoverwriteevent.overwrite = overwrite[0];
            try
            {
                eventListener.overwrite(zipoverwriteevent);
            }
            catch(Throwable throwable)
            {
                DecodeException decodeexception = new DecodeException(throwable, -1, strings[0].concat(String.valueOf(throwable.getMessage())));
                ZipErrorEvent ziperrorevent = new ZipErrorEvent(this);
                ziperrorevent.errorCode = decodeexception.getCode();
                ziperrorevent.description = decodeexception.getMessage();
                eventListener.error(ziperrorevent);
                engine.reportError(decodeexception);
            }
            filename[0] = zipoverwriteevent.filename;
            overwrite[0] = zipoverwriteevent.overwrite;
        }
    }

    /**
     * The listener may supply or replace the password for the entry at index, and the result is
     * written back to password[0].
     */
    public void firePassword(int index, String password[])
    {
        if(eventListener != null)
        {
            ZipPasswordEvent zippasswordevent = new ZipPasswordEvent(this);
            zippasswordevent.index = index;
            zippasswordevent.password = password[0];
            try
            {
                eventListener.password(zippasswordevent);
            }
            catch(Throwable throwable)
            {
                DecodeException decodeexception = new DecodeException(throwable, -1, strings[0].concat(String.valueOf(throwable.getMessage())));
                ZipErrorEvent ziperrorevent = new ZipErrorEvent(this);
                ziperrorevent.errorCode = decodeexception.getCode();
                ziperrorevent.description = decodeexception.getMessage();
                eventListener.error(ziperrorevent);
                engine.reportError(decodeexception);
            }
            password[0] = zippasswordevent.password;
        }
    }

    /**
     * No out parameters; the listener only observes the progress, and failures are reported as in
     * the other fire methods.
     */
    public void fireProgress(byte data[], String filename, long bytesProcessed, int percentProcessed)
    {
        if(eventListener != null)
        {
            ZipProgressEvent zipprogressevent = new ZipProgressEvent(this);
            // The event holds the engine's array reference directly. No copy is made here.
            zipprogressevent.data = data;
            zipprogressevent.filename = filename;
            zipprogressevent.bytesProcessed = bytesProcessed;
            zipprogressevent.percentProcessed = percentProcessed;
            try
            {
                eventListener.progress(zipprogressevent);
            }
            catch(Throwable throwable)
            {
                DecodeException decodeexception = new DecodeException(throwable, -1, strings[0].concat(String.valueOf(throwable.getMessage())));
                ZipErrorEvent ziperrorevent = new ZipErrorEvent(this);
                ziperrorevent.errorCode = decodeexception.getCode();
                ziperrorevent.description = decodeexception.getMessage();
                eventListener.error(ziperrorevent);
                engine.reportError(decodeexception);
            }
        }
    }

    /**
     * Unicast registration: while a listener is set, a second add throws
     * TooManyListenersException.
     */
    public synchronized void addZipEventListener(ZipEventListener listener)
        throws TooManyListenersException
    {
        if(eventListener != null)
            throw new TooManyListenersException();
        eventListener = listener;
    }

    /**
     * Clears the registered listener whatever the argument is.
     */
    public synchronized void removeZipEventListener(ZipEventListener listener)
    {
        eventListener = null;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
     * Error, the catch(Exception) in getRuntimeLicense does not absorb it.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private transient String name = null;
    /**
     * These encryption constants are also the values listed by
     * ZipEncryptionAlgorithmPropertyEditor. eaDefault is applied in the constructor.
     */
    public static final int eaDefault = 0;
    public static final int eaAESWeak = 1;
    public static final int eaAESStrong = 2;
    public static final int eaAESMaximum = 3;
    private ZipEngine engine;
    /**
     * transient: a deserialized Zip has no listener.
     */
    private transient ZipEventListener eventListener;
    private String runtimeLicense;
    /**
     * This flag is per instance, and it is serialized with the bean, so a restored object keeps
     * its passed state.
     */
    private boolean runtimeKeyChecked;
    /**
     * The class cache is static, so one successful lookup is shared by all Zip instances.
     */
    static Class licenseClass;
    private static final String strings[];

    /**
     * Builds strings[0], the listener-error message prefix, and strings[1], the class name passed
     * to the key checks. Each char is XORed with a key chosen by its index mod 5; for example,
     * index 6 gives 6 % 5 = 1, so key ','.
     */
    static 
    {
        String decoded[] = new String[2];
        char firstChars[] = "".toCharArray();
        for(int i = 0; firstChars.length > i; i++)
        {
            char c = firstChars[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = 'a';
                break;

            case 1: // '\001'
                c1 = ',';
                break;

            case 2: // '\002'
                c1 = '\037';
                break;

            case 3: // '\003'
                c1 = '\023';
                break;

            default:
                c1 = '1';
                break;
            }
            firstChars[i] = (char)(c ^ c1);
        }

        decoded[0] = (new String(firstChars)).intern();
        char secondChars[] = "".toCharArray();
        for(int j = 0; secondChars.length > j; j++)
        {
            char c2 = secondChars[j];
            char c3;
            switch(j % 5)
            {
            case 0: // '\0'
                c3 = 'a';
                break;

            case 1: // '\001'
                c3 = ',';
                break;

            case 2: // '\002'
                c3 = '\037';
                break;

            case 3: // '\003'
                c3 = '\023';
                break;

            default:
                c3 = '1';
                break;
            }
            secondChars[j] = (char)(c2 ^ c3);
        }

        decoded[1] = (new String(secondChars)).intern();
        strings = decoded;
    }
}
