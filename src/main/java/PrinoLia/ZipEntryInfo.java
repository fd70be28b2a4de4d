/*
 * Holds the metadata of one ZIP entry: name, sizes, CRC, method, offsets, extra field, comment,
 * timestamp and encryption state. Readers fill it through the setters and the two header parsers.
 * Writers read it back through getters such as getVersionNeeded, getEffectiveMethod and
 * getDosDateTime, which derive values from several fields. Encryption state is spread over status,
 * aesVersion and aesStrength, so setEncrypted, setAesStrength, readEncryptionHeader and readHeader
 * together decide what isEncrypted, isAes and isProtected report.
 */
package PrinoLia;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipEntryInfo implements Cloneable
{
  private String     name;

  private String     keyEncoding         = "";
  private String     encryptedKey        = "";
  private int        aesStrength         = 0;
  private int        flags               = 0;
  /**
   * Only 0, 1 and 2 are ever assigned. 0 and 2 come from setEncrypted, 2 also from setAesStrength,
   * and 1 only from readHeader when the version is 2.
   */
  private int        status              = 0;
  private int        compressionMethod   = 8;
  private int        versionMadeBy       = 4;
  /**
   * The sizes, the offset, diskStart and attributes stay -1 until their setters run.
   */
  private long       compressedSize      = -1;
  private long       uncompressedSize    = -1;
  private long       localHeaderOffset   = -1;
  private long       crc                 = 0;

  private boolean    utf8Name            = false;
  private boolean    dataDescriptor      = false;
  private boolean    hasExtra            = false;
  private boolean    directory           = false;
  private long       lastModifiedTime    = 0;
  /**
   * When non-zero, this packed value takes precedence over lastModifiedTime in both getDosDateTime
   * and getLastModifiedTime.
   */
  private int        dosTime             = 0;
  private int        diskStart           = -1;
  private int        versionNeeded       = 20;
  private boolean    zip64               = false;
  private byte[]     extraField          = new byte[0];
  private byte[]     encryptionHeader    = null;
  private String     comment             = "";

  /**
   * Being public, a direct write skips setSize and therefore its ZIP64 check.
   */
  public long        size                = -1;


  private int        attributes          = -1;
  private int        aesVersion          = 0;


  public ZipEntryInfo(String name)
  {
    this.name = name;
  }


  public boolean isZip64()
  {
    return zip64;
  }


  public void setZip64(boolean zip64)
  {
    this.zip64 = zip64;
  }


  public String getName()
  {
    return name;
  }


  public void setName(String name)
  {
    this.name = name;
  }


  public Object clone()
  {
    try
    {
      // Object.clone copies fields shallowly, so the clone shares the extraField and
      // encryptionHeader arrays with this entry.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new DecodeException(e);
    }
  }


  public long getCrc()
  {
    return crc;
  }


  public void setCrc(long crc)
  {
    this.crc = crc;
  }


  public int getCompressionMethod()
  {
    return compressionMethod;
  }


  public void setCompressionMethod(int compressionMethod)
  {
    this.compressionMethod = compressionMethod;
  }


  public int getVersionMadeBy()
  {
    return versionMadeBy;
  }


  public void setVersionMadeBy(int versionMadeBy)
  {
    this.versionMadeBy = versionMadeBy;
  }


  public int getEffectiveMethod()
  {
    // Any status-2 entry with a non-zero aesVersion reports 99 here, whatever compressionMethod
    // holds.
    return isAes() ? 99 : compressionMethod;
  }


  public long getCompressedSize()
  {
    return compressedSize;
  }


  public void setCompressedSize(long compressedSize)
  {
    this.compressedSize = compressedSize;
  }


  public boolean isDirectory()
  {
    return directory;
  }


  public void setDirectory(boolean directory)
  {
    this.directory = directory;
  }


  public long getUncompressedSize()
  {
    return uncompressedSize;
  }


  public void setUncompressedSize(long uncompressedSize)
  {
    this.uncompressedSize = uncompressedSize;
  }


  public long getLocalHeaderOffset()
  {
    return localHeaderOffset;
  }


  public void setLocalHeaderOffset(long localHeaderOffset)
  {
    this.localHeaderOffset = localHeaderOffset;
  }


  public boolean hasDataDescriptor()
  {
    return dataDescriptor;
  }


  public void setDataDescriptor(boolean dataDescriptor)
  {
    this.dataDescriptor = dataDescriptor;
  }


  public boolean isEncrypted()
  {
    return status == 2;
  }


  public boolean isAes()
  {
    // Either AES version 1 or 2 makes this true, while isStrongEncrypted needs exactly 2.
    return status == 2 && aesVersion != 0;
  }


  public boolean isStrongEncrypted()
  {
    return status == 2 && aesVersion == 2;
  }


  public boolean isPlainDataDescriptor()
  {
    return dataDescriptor && status == 0;
  }


  public void setEncrypted(boolean encrypted)
  {
    status = encrypted ? 2 : 0;
  }


  public boolean isProtected()
  {
    // Status 1 counts only when readHeader also matched one of its three algorithm ids and stored
    // a strength from 1 to 3.
    return isEncrypted() || hasAesStrength();
  }


  public boolean hasAesStrength()
  {
    return status == 1 && ( aesStrength == 1 || aesStrength == 2 || aesStrength == 3 );
  }


  public void setAesStrength(int aesStrength)
  {
    // Status and version are set even when the argument is out of range. In that case the earlier
    // aesStrength is kept, and isStrongEncrypted becomes true anyway.
    status = 2;
    aesVersion = 2;

    if (aesStrength == 1)
    {
      this.aesStrength = 1;
    }

    if (aesStrength == 2)
    {
      this.aesStrength = 2;
    }

    if (aesStrength == 3)
    {
      this.aesStrength = 3;
    }
  }


  public int getAesStrength()
  {
    return aesStrength;
  }


  public boolean isUtf8Name()
  {
    return utf8Name;
  }


  public void setUtf8Name(boolean utf8Name)
  {
    this.utf8Name = utf8Name;
  }


  public byte[] getEncryptionHeader()
  {
    return encryptionHeader;
  }


  public void setEncryptionHeader(byte[] encryptionHeader)
  {
    this.encryptionHeader = encryptionHeader;
  }


  public void setKeyEncoding(String keyEncoding)
  {
    this.keyEncoding = keyEncoding;
  }


  public void setEncryptedKey(String encryptedKey)
  {
    this.encryptedKey = encryptedKey;
  }


  public byte[] getKeyBytes() throws DecodeException
  {
    // The empty check comes first, so an unset key returns a new empty array without touching
    // keyEncoding.
    if (encryptedKey.equals(""))
    {
      return new byte[0];
    }

    if (keyEncoding.equals(""))
    {
      return ByteUtils.stringToBytes(encryptedKey);
    }
    else
    {
      return ByteUtils.stringToBytesWith(encryptedKey, keyEncoding);
    }
  }


  public void setDiskStart(int diskStart)
  {
    this.diskStart = diskStart;
  }


  public int getDiskStart()
  {
    return diskStart;
  }


  public byte[] getExtraField()
  {
    return extraField;
  }


  public void setExtraField(byte[] extraField)
  {
    this.extraField = extraField;
  }


  public int getAttributes()
  {
    return attributes;
  }


  public void setAttributes(int attributes)
  {
    this.attributes = attributes;
  }


  public long getSize()
  {
    return size;
  }


  public void setSize(long size)
  {
    this.size = size;

    // sizes beyond the 32-bit field range need ZIP64
    if (this.size > 4294967294L)
    {
      // This only ever sets the flag. A size of 4294967295 or more turns it on, and a smaller size
      // set later never clears it.
      setZip64(true);
    }

  }


  public int getFlags()
  {
    return flags;
  }


  public void setFlags(int flags)
  {
    this.flags = flags;
  }


  public boolean hasExtraField()
  {
    return hasExtra;
  }


  public void setHasExtra(boolean hasExtra)
  {
    this.hasExtra = hasExtra;
  }


  public String getComment()
  {
    return comment;
  }


  public void setComment(String comment)
  {
    this.comment = comment;
  }


  public int getVersionNeeded()
  {
    // ZIP64 overrides the stored value, so setVersionNeeded has no effect while zip64 is true.
    if (zip64)
    {
      return 45;
    }

    return versionNeeded;
  }


  public void setVersionNeeded(int versionNeeded)
  {
    this.versionNeeded = versionNeeded;
  }


  private static final String[] messages =
  {
    (""),
    (""),
  };


  public void readEncryptionHeader(byte[] header) throws IOException
  {
    // The layout below needs exactly seven bytes: a two-byte version, two skipped bytes, one
    // strength byte and a two-byte method.
    if (header.length != 7)
    {
      throw new IOException(messages[1]);
    }

    // The version is stored before it is validated, so a rejected header still leaves the bad
    // value in aesVersion.
    aesVersion = ByteReader.readUnsignedShort(header, 0);

    if (aesVersion != 1 && aesVersion != 2)
    {
      throw new IOException(messages[0] + aesVersion);
    }

    // This read's result is discarded, so bytes 2 and 3 are not stored.
    ByteReader.readUnsignedShort(header, 2);

    // The strength is copied as a signed Java byte without a range check, unlike setAesStrength.
    aesStrength = header[4];

    // The real compression method is taken from here, while getEffectiveMethod keeps reporting 99
    // for AES entries.
    setCompressionMethod(ByteReader.readUnsignedShort(header, 5));
  }


  public void readHeader(byte[] header) throws IOException
  {
    int version = ByteReader.readUnsignedShort(header, 0);
    int algorithmId = ByteReader.readUnsignedShort(header, 2);

    // Two more shorts are read and ignored. Only the version and algorithm id affect state.
    ByteReader.readUnsignedShort(header, 4);
    ByteReader.readUnsignedShort(header, 6);

    // Any other version leaves status and strength untouched. An unmatched id under version 2
    // still sets status 1 but keeps the old strength.
    if (version == 2)
    {
      status = 1;

      // algorithm id selects the key strength
      if (algorithmId == 0x660e)
      {
        aesStrength = 1;
      }

      if (algorithmId == 0x660f)
      {
        aesStrength = 2;
      }

      if (algorithmId == 0x6610)
      {
        aesStrength = 3;
      }

    }

  }


  // appends the 11-byte AES extra data record (header id 0x9901, vendor "AE")
  public void appendAesExtraField() throws IOException
  {
    byte[] aesField = new byte[]
    { (byte)0x01, (byte)0x99, (byte)0x07, (byte)0x00, (byte)0x02, (byte)0x00, (byte)0x41, (byte)0x45, (byte)aesStrength, (byte)(compressionMethod & 0xff),
        (byte)( (compressionMethod >> 8) & 0xff) };

    // The old bytes come first and the 11-byte record is added at the end, so a 4-byte extra field
    // grows to 15. The method is written low byte first.
    byte[] ef = new byte[extraField.length + 11];

    System.arraycopy(extraField, 0, ef, 0, extraField.length);
    System.arraycopy(aesField, 0, ef, extraField.length, 11);

    extraField = ef;
  }


  public int getDosDateTime()
  {
    // A cached DOS value is returned unchanged, so no calendar conversion runs.
    if (dosTime != 0)
    {
      return dosTime;
    }

    Date date = new Date(lastModifiedTime);
    Calendar cal = new GregorianCalendar();
    cal.setTime(date);

    // The DOS year field counts from 1980, so earlier times collapse to 0.
    if (cal.get(Calendar.YEAR) < 1980)
    {
      return 0;
    }

    // The conversion uses the default time zone. Calendar months are zero-based, hence the +1.
    // Seconds are halved, so 47 seconds packs as 23 and reads back as 46.
    return ( (cal.get(Calendar.YEAR) - 1980) & 0x7f) << 25 | (cal.get(Calendar.MONTH) + 1) << 21 | cal.get(Calendar.DAY_OF_MONTH) << 16 | cal.get(Calendar.HOUR_OF_DAY) << 11 |
        cal.get(Calendar.MINUTE) << 5 | cal.get(Calendar.SECOND) >> 1;
  }


  public void touchLastModified()
  {
    // Clearing dosTime makes both time getters use the new millisecond value.
    dosTime = 0;
    lastModifiedTime = (new Date()).getTime();
  }


  public void setLastModified(long theTime)
  {
    dosTime = 0;
    lastModifiedTime = theTime;
  }


  public void setDosTime(int value)
  {
    dosTime = value;
  }


  public long getLastModifiedTime()
  {
    if (dosTime != 0)
    {
      return dosToMillis(dosTime);
    }

    return lastModifiedTime;
  }


  public long dosToMillis(int lastModifiedDateTime)
  {
    int second = (lastModifiedDateTime & 0x1F) * 2;
    int minute = (lastModifiedDateTime >>> 5) & 0x3F;
    int hour = (lastModifiedDateTime >>> 11) & 0x1F;
    int day = (lastModifiedDateTime >>> 16) & 0x1F;
    // The −1 turns the 1-based DOS month into Calendar's 0-based month, undoing the +1 in
    // getDosDateTime.
    int month = ( (lastModifiedDateTime >>> 21) & 0xF) - 1;
    int year = ( (lastModifiedDateTime >>> 25) & 0x7F) + 1980;

    // The fields are read in the default time zone, so converting with getDosDateTime and back is
    // exact only to even seconds.
    return new GregorianCalendar(year, month, day, hour, minute, second).getTime().getTime();
  }
}
