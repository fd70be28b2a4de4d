/*
 * List of PackageProperty objects backed by a list of PackagePropertyInfo records. wrapElement
 * turns a record into a PackageProperty and unwrapElement takes the record back out, each
 * returning its argument unchanged when it is already in the target form. The readOnly flag is
 * checked before bulk inserts, and clone keeps it.
 */
package telrifen;

import PrinoLia.PackagePropertyInfo;
import PrinoLia.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PackagePropertyList extends WrapperList
        implements Cloneable {

    private static final String errorMessage = "";

    PackagePropertyList(List /* PackagePropertyInfo */list, boolean readOnly) {
        super(list, readOnly);
    }

    /**
     * Anything that is not a PackageProperty must be a PackagePropertyInfo, or the cast throws
     * ClassCastException.
     */
    protected Object wrapElement(Object o) {
        if (o instanceof PackageProperty)
            return o;
        return new PackageProperty((PackagePropertyInfo) o);
    }

    protected Object unwrapElement(Object o) {
        if (o instanceof PackagePropertyInfo)
            return o;
        return ((PackageProperty) o).getPropertyData();
    }

    public PackageProperty item(int index) {
        return (PackageProperty) super.get(index);
    }

    /**
     * Appends by inserting at the current size.
     */
    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    /**
     * Inserts a clone of each element in iteration order from index on; for example, two elements
     * added at index 1 end up at 1 and 2. Every element must be a PackageProperty, or the cast
     * throws ClassCastException.
     */
    public boolean addAll(int index, Collection c) {
        if (this.readOnly) {
            throw new UnsupportedOperationException(errorMessage);
        }
        boolean modified = false;
        for (Iterator i = c.iterator(); i.hasNext();) {
            // Set for any element, so an empty collection returns false and changes nothing.
            modified = true;
            Object element = i.next();
            try {
                this.add(index++, ((PackageProperty) element).clone());
            } catch (CloneNotSupportedException e) {
                // index++ ran before clone failed, so index - 1 is the slot the clone was meant
                // for, and the element itself goes there.
                this.add(index - 1, element);
            }
        }
        return modified;
    }

    public int size() {
        return super.size();
    }

    /**
     * Fills a new Vector with clones of each element, so the new list shares no PackageProperty
     * with this one.
     */
    public Object clone() throws CloneNotSupportedException {
        Vector /* PackagePropertyInfo */tmpProperties = new Vector();
        for (int i = 0; i < this.size(); i++) {
            tmpProperties.add(((PackageProperty) this.get(i)).clone());
        }
        return new PackagePropertyList(tmpProperties, this.readOnly);
    }

}
