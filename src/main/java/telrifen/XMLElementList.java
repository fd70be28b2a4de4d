/*
 * List of XMLElement wrappers over a list of XmlElement objects. WrapperList calls wrapElement
 * when elements go out and unwrapElement when they come in. addAll and clone insert cloned
 * elements rather than the caller's objects.
 */
package telrifen;

import PrinoLia.XmlElement;
import PrinoLia.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLElementList extends WrapperList implements Cloneable {

  XMLElementList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Objects already wrapped are returned as they are, so wrapping twice does not nest.
   */
  protected Object wrapElement(Object o) {
    if (o instanceof XMLElement) {
      return o;
    } else {
      return new XMLElement((XmlElement) o);
    }
  }

  protected Object unwrapElement(Object o) {
    if (o instanceof XmlElement) {
      return o;
    } else {
      return ((XMLElement) o).getElement();
    }
  }

  public XMLElement item(int index) {
    return (XMLElement) get(index);
  }


  public boolean addAll(Collection collection) {
    return addAll(size(), collection);
  }

  /**
   * Throws on a read-only list. Returns true for a non-empty collection and false for an empty
   * one. Every element must be an XMLElement, or the cast throws ClassCastException.
   */
  public boolean addAll(int index, Collection collection) {
    int loopControl = AboutPropertyEditor.flowFlag;
    if (readOnly) {
      throw new UnsupportedOperationException(lookupString);
    }
    boolean wereChanges = false;
    for (Iterator iter = collection.iterator(); iter.hasNext();) {
      wereChanges = true;
      Object element = iter.next();
      try {
        // index++ runs before clone, so if clone throws, the uncloned element is inserted at index
        // - 1; with index 0 it lands at 0 and the next element goes to 1.
        add(index++, ((XMLElement) element).clone());
        continue;
      } catch (CloneNotSupportedException e) {
        add(index - 1, element);
      }
      // After such a fallback, the loop goes on only when AboutPropertyEditor.flowFlag, read on
      // entry, is 0.
      if (loopControl == 0)
        continue;
      break;
    }
    return wereChanges;
  }

  public int size() {
    return super.size();
  }

  /**
   * Copies every item when flowFlag is 0 and only the first item otherwise; the copy keeps this
   * list's read-only setting.
   */
  public Object clone() throws CloneNotSupportedException {
    int loopControl = AboutPropertyEditor.flowFlag;
    List cloned = new Vector();
    for (int i = 0; i < size(); i++) {
      cloned.add(item(i).clone());
      if (loopControl == 0)
        continue;
      break;
    }
    return new XMLElementList(cloned, readOnly);
  }
  
  
  /* 
   * Decodes the lookup string.
   */
  private static final String lookupString;
    static {
      // Message for the read-only exception, decoded at class load with an index-modulo-5 XOR
      // cycle.
      final String charset = "";
      {
        String __s;
        char[] __c, __r;
        int __i, __n;

        __r = charset.toCharArray();
        
        __c = __r;
        __i = 0;
        __n = __c.length;
        while (__i < __n) {
          switch (__i % 5) {
            case 0: __c[__i] ^= 'Y'; break;
            case 1: __c[__i] ^= 'E'; break;
            case 2: __c[__i] ^= 'I'; break;
            case 3: __c[__i] ^= '_'; break;
            default: __c[__i] ^= 5;
          }
          __i++;
        }
          
          __s = (new String(__c)).intern();

          lookupString = __s;
      }
    }

  
}
