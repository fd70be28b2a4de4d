/*
 * List of TARFile objects backed by a list of TarEntry records. wrapElement turns an entry into a
 * TARFile and unwrapElement takes the entry back out, each passing through objects already in the
 * target form. addAll inserts clones unless the list is read-only, and clone copies the list with
 * the same flag.
 */
package telrifen;

import PrinoLia.TarEntry;
import PrinoLia.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class TARFileList extends WrapperList
        implements Cloneable {

    private static final String errorMessage = "";

    TARFileList(List /* TarEntry */list, boolean readOnly) {
        super(list, readOnly);
    }

    /**
     * A non-TARFile element must be a TarEntry, or the cast throws ClassCastException.
     */
    protected Object wrapElement(Object o) {
        if (o instanceof TARFile)
            return o;
        return new TARFile((TarEntry) o);
    }

    protected Object unwrapElement(Object o) {
        if (o instanceof TarEntry)
            return o;
        return ((TARFile) o).getEntry();
    }

    public TARFile item(int index) {
        return (TARFile) super.get(index);
    }

    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    /**
     * Throws before any change when read-only; otherwise inserts a clone of each TARFile in order,
     * starting at index. An element that is not a TARFile causes ClassCastException.
     */
    public boolean addAll(int index, Collection c) {
        if (this.readOnly) {
            throw new UnsupportedOperationException(errorMessage);
        }
        boolean modified = false;
        for (Iterator i = c.iterator(); i.hasNext();) {
            modified = true;
            Object element = i.next();
            try {
                this.add(index++, ((TARFile) element).clone());
            } catch (CloneNotSupportedException e) {
                // index was already advanced before clone threw, so index - 1 is the intended slot
                // for the uncloned element.
                this.add(index - 1, element);
            }
        }
        return modified;
    }

    public int size() {
        return super.size();
    }

    /**
     * Copies clones of all elements into a new Vector, so the two lists do not share TARFile
     * objects.
     */
    public Object clone() throws CloneNotSupportedException {
        Vector /* TarEntry */cloned = new Vector();
        for (int i = 0; i < this.size(); i++) {
            cloned.add(((TARFile) this.get(i)).clone());
        }
        return new TARFileList(cloned, this.readOnly);
    }

}
