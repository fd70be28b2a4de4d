/*
 * List of Relationship objects backed by a list of RelationshipInfo records. Elements are wrapped
 * into Relationship objects and unwrapped back to records; either conversion returns its argument
 * as is when no conversion is needed. Bulk inserts add clones and honour the read-only flag, and
 * clone carries that flag over.
 */
package telrifen;

import PrinoLia.RelationshipInfo;
import PrinoLia.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RelationshipList extends WrapperList
        implements Cloneable {

    private static final String errorMessage = "";

    RelationshipList(List /* RelationshipInfo */list, boolean readOnly) {
        super(list, readOnly);
    }

    /**
     * A non-Relationship element must be a RelationshipInfo, or the cast throws
     * ClassCastException.
     */
    protected Object wrapElement(Object o) {
        if (o instanceof Relationship)
            return o;
        return new Relationship((RelationshipInfo) o);
    }

    protected Object unwrapElement(Object o) {
        if (o instanceof RelationshipInfo)
            return o;
        return ((Relationship) o).getRelationshipData();
    }

    public Relationship item(int index) {
        return (Relationship) super.get(index);
    }

    public boolean addAll(Collection c) {
        return this.addAll(this.size(), c);
    }

    /**
     * Read-only lists refuse before anything is inserted. Otherwise clones go in one after another
     * from index on, so their order matches the collection's iteration order.
     */
    public boolean addAll(int index, Collection c) {
        if (this.readOnly) {
            throw new UnsupportedOperationException(errorMessage);
        }
        boolean modified = false;
        for (Iterator i = c.iterator(); i.hasNext();) {
            // Becomes true on the first element, so only an empty collection yields false.
            modified = true;
            Object element = i.next();
            try {
                this.add(index++, ((Relationship) element).clone());
            } catch (CloneNotSupportedException e) {
                // The increment happened before clone threw, so index - 1 places the original
                // element where its clone would have gone.
                this.add(index - 1, element);
            }
        }
        return modified;
    }

    public int size() {
        return super.size();
    }

    /**
     * Clones every element into a fresh Vector and builds the new list from it.
     */
    public Object clone() throws CloneNotSupportedException {
        Vector /* RelationshipInfo */cloned = new Vector();
        for (int i = 0; i < this.size(); i++) {
            cloned.add(((Relationship) this.get(i)).clone());
        }
        return new RelationshipList(cloned, this.readOnly);
    }

}
