package telrifen;

import PrinoLia.ContentTypeEntry;

public class ContentType implements Cloneable {
  private ContentTypeEntry entry = null;

  public ContentType() {
    entry = new ContentTypeEntry();
  }

  ContentType(ContentTypeEntry entry) {
    this.entry = entry;
  }

  ContentTypeEntry getEntry() {
    return entry;
  }

  /*
   * True if the entry is an Override entry.
   */
  public boolean getIsOverride() {
    return entry.isOverride();
  }


  /*
   * The media type of the entry.
   */
  public String getMediaType() {
    return entry.getMediaType();
  }


  /*
   * The target of the entry.
   */
  public String getTarget() {
    return entry.getTarget();
  }


  public Object clone() throws CloneNotSupportedException {
    return new ContentType((ContentTypeEntry) entry.clone());
  }
}
