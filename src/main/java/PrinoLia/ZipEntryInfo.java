package PrinoLia;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipEntryInfo implements Cloneable
{
  private String     name;

  private int        compressionLevel    = 0;
  private int        flags               = 0;
  private int        status              = 0;
  private int        compressionMethod   = 8;
  private int        versionMadeBy       = 0x314;
  private long       compressedSize      = 0;
  private long       uncompressedSize    = 0;
  private long       localHeaderOffset   = -1;
  private long       crc                 = 0;

  private long       lastModifiedTime    = 0;
  private int        dosTime             = 0;
  private byte[]     extraField          = new byte[0];
  private String     comment             = "";

  private int        attributes          = 0;
  private int        aesVersion          = 0;


  public ZipEntryInfo(String name)
  {
    this.name = name;
  }


  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new DecodeException(e);
    }
  }


  public String getName()
  {
    return name;
  }


  public void setName(String name)
  {
    this.name = name;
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


  public int getVersionNeeded()
  {
    return isAes() ? 51 : 20;
  }


  public int getEffectiveMethod()
  {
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


  public long getCrc()
  {
    return crc;
  }


  public void setCrc(long crc)
  {
    this.crc = crc;
  }


  public boolean isEncrypted()
  {
    return status == 2;
  }


  public void setEncrypted(boolean encrypted)
  {
    status = encrypted ? 2 : 0;
  }


  public boolean isAes()
  {
    return status == 2 && aesVersion != 0;
  }


  public void setAesStrength(int aesStrength)
  {
    status = 2;
    aesVersion = 2;
    compressionLevel = aesStrength;
  }


  // the AES key strength: 1, 2, 3 for 128, 192, 256 bits
  public int getCompressionLevel()
  {
    return compressionLevel;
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


  public int getFlags()
  {
    return flags;
  }


  public void setFlags(int flags)
  {
    this.flags = flags;
  }


  public String getComment()
  {
    return comment;
  }


  public void setComment(String comment)
  {
    this.comment = comment;
  }


  private static final String[] messages =
  {
    (""),
    (""),
  };


  // reads the data of the AES extra field 0x9901: version, vendor, strength, method
  public void readEncryptionHeader(byte[] header)
  {
    if (header.length != 7)
    {
      throw new ZipException(1, messages[1]);
    }

    aesVersion = ByteReader.readUnsignedShort(header, 0);

    if (aesVersion != 1 && aesVersion != 2)
    {
      throw new ZipException(1, messages[0] + aesVersion);
    }

    compressionLevel = header[4];

    setCompressionMethod(ByteReader.readUnsignedShort(header, 5));
  }


  // appends the 11-byte AES extra data record (header id 0x9901, vendor "AE")
  public void appendAesExtraField()
  {
    byte[] aesField = new byte[]
    { (byte)0x01, (byte)0x99, (byte)0x07, (byte)0x00, (byte)0x02, (byte)0x00, (byte)0x41, (byte)0x45, (byte)compressionLevel, (byte)(compressionMethod & 0xff),
        (byte)( (compressionMethod >> 8) & 0xff) };

    byte[] ef = new byte[extraField.length + 11];

    System.arraycopy(extraField, 0, ef, 0, extraField.length);
    System.arraycopy(aesField, 0, ef, extraField.length, 11);

    extraField = ef;
  }


  public int getDosDateTime()
  {
    if (dosTime != 0)
    {
      return dosTime;
    }

    Date date = new Date(lastModifiedTime);
    Calendar cal = new GregorianCalendar();
    cal.setTime(date);

    if (cal.get(Calendar.YEAR) < 1980)
    {
      return 0;
    }

    return ( (cal.get(Calendar.YEAR) - 1980) & 0x7f) << 25 | (cal.get(Calendar.MONTH) + 1) << 21 | cal.get(Calendar.DAY_OF_MONTH) << 16 | cal.get(Calendar.HOUR_OF_DAY) << 11 |
        cal.get(Calendar.MINUTE) << 5 | cal.get(Calendar.SECOND) >> 1;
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
    int month = ( (lastModifiedDateTime >>> 21) & 0xF) - 1;
    int year = ( (lastModifiedDateTime >>> 25) & 0x7F) + 1980;

    return new GregorianCalendar(year, month, day, hour, minute, second).getTime().getTime();
  }
}
