package telrifen;

import PrinoLia.ContentTypeEntry;
import PrinoLia.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  <p>A list of content types contained in the Office document.</p>
 *  
 */
public final class ContentTypeList extends WrapperList implements Cloneable {

  private static final String unsupportedMessage = unscramble("");

  ContentTypeList(List contentTypes, boolean immutable) {
    super(contentTypes, immutable);
  }

  /** Takes an Object and returns the specified ContentType. */
  protected Object wrapElement(Object baseObj) {
    return (baseObj instanceof ContentType) ? baseObj : new ContentType((ContentTypeEntry)baseObj);
  }

  /** Takes an Object and returns the base object. */
  protected Object unwrapElement(Object obj) {
    return (obj instanceof ContentTypeEntry) ? obj : ((ContentType)obj).getEntry();
  }

  /** Returns the ContentType at the specified index. */
  public ContentType item(int index) {
    return (ContentType)get(index);
  }


  /** Add all elements in the specified Collection to this list. */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /** Inserts all of the elements of the specified Collection into this list, at the specified position. */
  public boolean addAll(int index, Collection c) {
    int loopControl = AboutPropertyEditor.flowFlag;

    boolean changed = false;

    if (readOnly) throw new UnsupportedOperationException(unsupportedMessage);

    for (Iterator i = c.iterator(); i.hasNext();) {
      changed = true;

      Object element = i.next();
      try {
        add(index++, ((ContentType)element).clone());
      }
      catch (CloneNotSupportedException e) {
        add(index - 1, element);

        if (loopControl != 0) {
          break;
        }
      }
    }

    return changed;
  }

  public int size() {
    return super.size();
  }

  /** Returns a deep copy of the ContentTypeList. */
  public Object clone() throws CloneNotSupportedException {
    int loopControl = AboutPropertyEditor.flowFlag;

    Vector cloneSet = new Vector();

    for (int i = 0; i < size(); i++) {
      cloneSet.add(((ContentType)get(i)).clone());

      if (loopControl != 0) {
        break;
      }
    }

    return new ContentTypeList(cloneSet, readOnly);
  }

  /** Decodes an obfuscated string literal. */
  private static String unscramble(String s) {
    char[] cs = s.toCharArray();

    for (int i = 0; i < cs.length; i++) {
      int key;

      switch (i % 5) {
      case 0:
        key = 125;
        break;
      case 1:
        key = 101;
        break;
      case 2:
        key = 113;
        break;
      case 3:
        key = 30;
        break;
      default:
        key = 73;
        break;
      }

      cs[i] = (char)(cs[i] ^ key);
    }

    return new String(cs).intern();
  }
}
