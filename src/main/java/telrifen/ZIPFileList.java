/*
 * Exposes ZIPFileData items as a java.util.List of ZIPFile wrappers built on WrapperList, with
 * wrapElement and unwrapElement translating between the two forms. Elements added through addAll
 * and elements of a clone are copies made by ZIPFile.clone, unless cloning fails. A read-only list
 * refuses addAll with UnsupportedOperationException.
 */
package telrifen;

import PrinoLia.WrapperList;
import PrinoLia.ZIPFileData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A collection containing ZIPFiles.
 * 
 * This type implements the java.util.List interface.
 * It can be used in a Java collections context.
 * 
 */
public final class ZIPFileList extends WrapperList implements Cloneable {
    /**
     * Text of the UnsupportedOperationException raised when addAll is called on a read-only list;
     * assigned once in the static initializer.
     */
    private final static String unsupportedMessage;

    static {
        // the message is stored masked; each char is XORed with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five characters; for example, index 12 gives 12 % 5 = 2, so it
            // uses 50.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        unsupportedMessage = new String(chars).intern();
    }

    ZIPFileList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    protected Object wrapElement(Object item) {
        if (item instanceof ZIPFile)
            return item;
        return new ZIPFile((ZIPFileData) item);
    }

    protected Object unwrapElement(Object item) {
        // Raw data items pass straight through, and wrappers yield their delegate, so either form
        // can be given.
        if (item instanceof ZIPFileData)
            return item;
        return ((ZIPFile) item).getDelegate();
    }

    public ZIPFile item(int index) {
        return (ZIPFile) get(index);
    }

    public boolean addAll(Collection collection) {
        return addAll(size(), collection);
    }

    public boolean addAll(int index, Collection collection) {
        if (readOnly)
            throw new UnsupportedOperationException(unsupportedMessage);

        // The result only reflects whether the collection was non-empty. Non-ZIPFile elements
        // throw ClassCastException at the cast.
        Iterator it = collection.iterator();
        boolean changed = it.hasNext();
        while (it.hasNext()) {
            Object element = it.next();
            try {
                add(index++, ((ZIPFile) element).clone());
            }
            catch (CloneNotSupportedException e) {
                // By the time clone fails, index has already advanced past this element's
                // position. Inserting at 0 leaves index at 1, so index - 1 puts the uncloned
                // original back at 0.
                add(index - 1, element);
            }
        }
        return changed;
    }

    @Override
	public int size() {
        return super.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Every entry is cloned into a fresh Vector, and the copy inherits this list's read-only
        // setting.
        Vector newVec = new Vector();
        for (int i = 0; i < this.size(); i++) {
            newVec.add(((ZIPFile) this.get(i)).clone());
        }
        return new ZIPFileList(newVec, readOnly);
    }
}
