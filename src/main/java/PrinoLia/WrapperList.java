/*
 * Presents a delegate list by passing every read through wrapElement and every write through
 * unwrapElement, so the delegate keeps the unwrapped form. AbstractList builds iteration and
 * add(Object) on these overrides, and each mutator first calls checkWritable, which throws
 * UnsupportedOperationException when readOnly is set.
 */
package PrinoLia;

import java.util.AbstractList;
import java.util.List;

public abstract class WrapperList extends AbstractList {

	protected List delegate;

	protected boolean readOnly;

	protected WrapperList(List delegate, boolean readOnly) {
		this.delegate = delegate;
		this.readOnly = readOnly;
	}

	protected abstract Object wrapElement(Object item);

	protected abstract Object unwrapElement(Object item);

	public Object get(int index) {
		return wrapElement(delegate.get(index));
	}

	public int size() {
		return delegate.size();
	}

	public Object set(int index, Object item) {
		checkWritable();
		return wrapElement(delegate.set(index, unwrapElement(item)));
	}

	public void add(int index, Object item) {
		checkWritable();
		delegate.add(index, unwrapElement(item));
	}

	public Object remove(int index) {
		checkWritable();
		return wrapElement(delegate.remove(index));
	}

	private void checkWritable() {
		if (readOnly)
			throw new UnsupportedOperationException();
	}
}
