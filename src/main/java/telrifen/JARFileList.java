/*
 * Presents a list of archive entries as JARFile objects. WrapperList uses wrapElement to turn
 * stored ArchiveFileEntry items into wrappers and unwrapElement to turn wrappers back into
 * entries. Bulk adds insert clones, and clone copies every element into a new Vector with the same
 * readOnly flag.
 */
package telrifen;

import PrinoLia.ArchiveFileEntry;
import PrinoLia.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class JARFileList extends WrapperList implements Cloneable {
  private static final String unsupportedMessage = "".intern();

  JARFileList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wrappers pass through unchanged. Anything else must be an ArchiveFileEntry or the cast throws.
   * Each call on an entry builds a new wrapper that shares that entry.
   */
  protected Object wrapElement(Object item) {
    if (item instanceof JARFile) {
      return item;
    }
    return new JARFile((ArchiveFileEntry) item);
  }

  protected Object unwrapElement(Object item) {
    if (item instanceof ArchiveFileEntry) {
      return item;
    }
    return ((JARFile) item).getDelegate();
  }

  public JARFile item(int index) {
    return (JARFile) get(index);
  }

  public boolean addAll(Collection collection) {
    return addAll(size(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    if (readOnly) {
      throw new UnsupportedOperationException(unsupportedMessage);
    }
    Iterator iterator = collection.iterator();
    // Reports true for any non-empty collection. An element that is not a JARFile makes the cast
    // throw ClassCastException.
    boolean changed = iterator.hasNext();
    while (iterator.hasNext()) {
      Object element = iterator.next();
      try {
        add(index++, ((JARFile) element).clone());
      } catch (CloneNotSupportedException exception) {
        // index was already advanced before clone ran, so index - 1 places the uncloned element in
        // the slot that was meant for it.
        add(index - 1, element);
      }
    }
    return changed;
  }

  public int size() {
    return super.size();
  }

  public Object clone()
      throws CloneNotSupportedException {
    Vector vector = new Vector();
    for (int i = 0; i < size(); i++) {
      vector.add(((JARFile) get(i)).clone());
    }
    return new JARFileList(vector, readOnly);
  }
}
