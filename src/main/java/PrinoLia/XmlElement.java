/*
 * An element node in a tree whose children form a doubly linked sibling list, with parent links,
 * first/last pointers and a count kept in step by appendChild. Each element holds a NodeName for
 * its name parts, vectors of attributes and namespace declarations, and a text buffer. findNode
 * resolves a path one StringTokenizer token per recursive call: a step may move to the parent,
 * resolve a namespace prefix through getNamespaceUri, which climbs ancestors, and apply a
 * predicate selecting a child by position, by attribute value, or by counting back from the last
 * matching child.
 */
package PrinoLia;

import java.util.StringTokenizer;
import java.util.Vector;

public class XmlElement extends NodeBase {

	private XmlElement parent;

	private XmlElement previousSibling;

	private XmlElement nextSibling;

	/**
	 * firstChild and lastChild are both null or both set; insertAfter and addFirst keep them
	 * current.
	 */
	private XmlElement firstChild;

	private XmlElement lastChild;

	/**
	 * Searched by getNamespaceUri, which treats each entry's name as the prefix and its value as
	 * the URI.
	 */
	Vector namespaceDeclarations;

	/**
	 * Entries are matched by matchesFilter on prefix, name and value.
	 */
	Vector attributes;

	int index;

	int startPos, endPos, depth;

	StringBuffer text = new StringBuffer(16);

	/**
	 * Raised on every insert; it sizes getChildren's vector and bounds positional predicates in
	 * findNode.
	 */
	private int childCount; // number of children

	/**
	 * True only for elements made with the public no-arg constructor.
	 */
	private boolean isRoot;

	private NodeName nameInfo;

	/**
	 * findNode uses keywords[0] as the step that moves to the parent, and keywords[1] as the
	 * prefix of the count-from-last predicate.
	 */
	private static final String keywords[];

	static {
		String decoded[] = new String[2];
		decoded[0] = decodeKeyword("");
		decoded[1] = decodeKeyword("");
		keywords = decoded;
	}

	// Reverses the XOR obfuscation applied to the keyword literals.
	private static String decodeKeyword(String s) {
		char chars[] = s.toCharArray();
		int pos = 0;
		while (pos < chars.length) {
			int key;
			switch (pos % 5) {
			case 0 :
				key = 14;
				break;
			case 1 :
				key = 101;
				break;
			case 2 :
				key = 107;
				break;
			case 3 :
				key = 53;
				break;
			default :
				key = 30;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		return (new String(chars)).intern();
	}

	/**
	 * Builds a root with empty vectors, a fresh NodeName and no parent.
	 */
	public XmlElement() {
		namespaceDeclarations = new Vector();
		attributes = new Vector();
		nameInfo = new NodeName();
		isRoot = true;
	}

	XmlElement(XmlElement parent, NodeName nodeName, Vector attributes, Vector namespaceDeclarations,
			int startPos, int endPos) {
		this.parent = parent;
		nameInfo = nodeName;
		isRoot = false;
		// Keeps the caller's vectors themselves, so later changes to them show up in this element.
		this.attributes = attributes;
		this.namespaceDeclarations = namespaceDeclarations;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public String getName() {
		return nameInfo.name;
	}

	public String getNamespace() {
		return nameInfo.namespaceUri;
	}

	public String getPrefix() {
		return nameInfo.prefix;
	}

	public String getQName() {
		return nameInfo.qName;
	}

	/**
	 * Recurses to the root first, so the result reads from the root down to this element.
	 */
	public String getPath() {
		String path = "";
		if (parent != null)
			path = parent.getPath();
		path = path + "" + getName();
		return path;
	}

	public XmlElement getFirstChild() {
		return firstChild;
	}

	public XmlElement getNextSibling() {
		return nextSibling;
	}

	public XmlElement getParent() {
		return parent;
	}

	public Vector getChildren() {
		// Returns a new vector on each call; changing it does not change the tree.
		Vector children = new Vector(childCount);
		XmlElement child = firstChild;
		do {
			if (child == null)
				break;
			children.add(child);
			child = child.nextSibling;
		} while (DecodeException.mode == 0);
		return children;
	}

	// Looks the prefix up in this element's namespace declarations, then in its ancestors'.
	public String getNamespaceUri(String prefix) {
		int i = 0;
		do {
			if (i >= namespaceDeclarations.size())
				break;
			XmlAttribute attribute = (XmlAttribute) namespaceDeclarations.get(i);
			if (attribute.getName().equals(prefix))
				return attribute.getValue();
			i++;
		} while (DecodeException.mode == 0);
		// The first matching declaration, nearest element first, wins; if no ancestor declares the
		// prefix, an empty string results, which findNode treats as failure.
		return parent != null ? parent.getNamespaceUri(prefix) : "";
	}

	/**
	 * Consumes one token per call. With matchSelf, the step and predicate are checked against this
	 * element, which becomes the result; otherwise a matching child is chosen. Remaining tokens
	 * are resolved recursively from that node with matchSelf false. null means a step failed; the
	 * tokenizer must hold at least one token.
	 */
	public XmlElement findNode(StringTokenizer tokenizer, boolean matchSelf) {
		XmlElement node = null;
		String step = tokenizer.nextToken();
		if (step.equals(""))
			node = this;
		else if (step.equals(keywords[0]))
			node = parent;
		else {
			String predicate = "";
			int pos;
			if ((pos = step.indexOf("")) > -1) {
				predicate = step.substring(pos + 1, step.indexOf("", pos)).trim();
				step = step.substring(0, pos).trim();
			}
			// A prefixed step is rewritten to its URI joined with the local name, so matchesName
			// compares URI-qualified names; an unresolvable prefix fails the whole lookup.
			if ((pos = step.indexOf("")) != -1) {
				String resolved = getNamespaceUri(step.substring(0, pos).trim());
				if (resolved.length() == 0)
					return null;
				if (!resolved.endsWith(""))
					resolved = resolved.concat("");
				step = resolved.concat(step.substring(pos + 1).trim());
			}
			if (step.length() > 0 && matchSelf && !matchesName(step))
				return null;
			// With no children, a predicate is not parsed; the plain search below then finds
			// nothing unless matchSelf.
			if (predicate.length() > 0 && firstChild != null) {
				if (isDigits(predicate)) {
					// Positions are 1-based and counted among same-named children only, while the
					// bound uses all children. For children a, b, a, step a with position 2 skips
					// the first a, ignores b and returns the third child; with matchSelf only
					// position 1 passes.
					int position = parseDigits(predicate);
					if (position < 1 || position > childCount)
						return null;
					if (!matchSelf) {
						node = firstChild;
						do {
							if (node == null)
								break;
							if (node.matchesName(step))
								position--;
							if (position == 0)
								break;
							node = node.nextSibling;
						} while (true);
					} else if (position != 1)
						return null;
				} else if (predicate.startsWith("")) {
					String filterName;
					String filterValue = "";
					int start;
					if ((start = predicate.indexOf("", 1)) <= 1) {
						filterName = predicate.substring(1).trim();
					} else {
						filterName = predicate.substring(1, start).trim();
						start++;
						int end = predicate.length() - 1;
						// skip the quotes around the value
						char quote = predicate.charAt(end);
						if (quote == '"' || quote == '\'') {
							do {
								if (predicate.charAt(start) != quote)
									break;
								start++;
							} while (DecodeException.mode == 0);
						}
						quote = predicate.charAt(end);
						if (quote == '"' || quote == '\'') {
							do {
								if (predicate.charAt(end) != quote)
									break;
								end--;
							} while (DecodeException.mode == 0);
						}
						filterValue = predicate.substring(start, end + 1).trim();
						if (DecodeException.mode != 0)
							filterName = predicate.substring(1).trim();
					}
					if (!matchSelf) {
						// Picks the first child whose name and attribute filter both match, or
						// null when none does.
						node = firstChild;
						do {
							if (node == null)
								break;
							if (node.matchesName(step)
									&& node.matchesFilter(filterName, filterValue))
								break;
							node = node.nextSibling;
						} while (true);
					} else if (!matchesFilter(filterName, filterValue))
						return null;
				} else {
					// Counts back over same-named children from the last: offset 0 gives the last
					// match, 1 the one before. A non-digit offset fails the lookup; with matchSelf
					// only this syntax check matters, since node is replaced by this afterwards.
					if (!predicate.startsWith(keywords[1]))
						return null;
					int skip = 0;
					int sep;
					if ((sep = predicate.indexOf("")) > -1) {
						String offset = predicate.substring(sep + 1).trim();
						if (!isDigits(offset))
							return null;
						skip = parseDigits(offset);
						if (DecodeException.mode != 0)
							return null;
					}
					for (node = lastChild; node != null; node = node.previousSibling) {
						if (!node.matchesName(step))
							continue;
						if (skip == 0)
							break;
						skip--;
					}

				}
			} else if (!matchSelf) {
				// Without a predicate, the first child with a matching name is taken.
				node = firstChild;
				do {
					if (node == null)
						break;
					if (node.matchesName(step))
						break;
					node = node.nextSibling;
				} while (DecodeException.mode == 0);
			}
		}
		if (matchSelf)
			node = this;
		if (tokenizer.hasMoreTokens() && node != null)
			node = node.findNode(tokenizer, false);
		return node;
	}

	public boolean matchesName(String name) {
		// An empty name matches every element; anything else is decided by NodeName.matches.
		if (name.length() == 0 || name.equals(""))
			return true;
		return nameInfo.matches(name);
	}

	/**
	 * An empty string counts as digits, and parseDigits then yields 0.
	 */
	private static boolean isDigits(String s) {
		int i = 0;
		do {
			if (i >= s.length())
				break;
			if (!Character.isDigit(s.charAt(i)))
				return false;
			i++;
		} while (DecodeException.mode == 0);
		return true;
	}

	private static int parseDigits(String s) {
		int result = 0;
		int i = 0;
		do {
			if (i >= s.length())
				break;
			// Subtracting 48, the code of '0', turns each digit into its value: "12" gives 1*10+2
			// = 12.
			result = result * 10 + (s.charAt(i) - 48);
			i++;
		} while (DecodeException.mode == 0);
		return result;
	}

	/**
	 * An optional prefix is split off the name; when present it must equal the attribute's prefix,
	 * and name and value must match exactly, case included.
	 */
	public boolean matchesFilter(String name, String value) {
		String prefix = "";
		int pos = name.indexOf("");
		if (pos >= 0) {
			prefix = name.substring(0, pos);
			name = name.substring(pos + 1);
		}
		int i = 0;
		do {
			if (i >= attributes.size())
				break;
			XmlAttribute attribute = (XmlAttribute) attributes.elementAt(i);
			if ((prefix.length() <= 0 || attribute.getPrefix()
					.equals(prefix))
					&& attribute.getName().equals(name)
					&& attribute.getValue().equals(value))
				return true;
			i++;
		} while (DecodeException.mode == 0);
		return false;
	}

	public void appendChild(XmlElement child) {
		// The parent is set before linking; with no children yet, insertAfter falls through to
		// addFirst.
		child.parent = this;
		insertAfter(lastChild, child);
	}

	private void insertAfter(XmlElement after, XmlElement child) {
		// The count rises before either branch, so both the empty-list and append paths are
		// counted.
		childCount++;
		if (firstChild == null || lastChild == null || after == null) {
			addFirst(child);
			return;
		}
		XmlElement next = after.nextSibling;
		after.nextSibling = child;
		child.previousSibling = after;
		child.nextSibling = next;
		if (next == null)
			lastChild = child;
	}

	private void addFirst(XmlElement child) {
		// The first child becomes both ends with cleared sibling links; otherwise the child is put
		// ahead of the current first child.
		if (firstChild == null) {
			lastChild = child;
			firstChild = child;
			child.nextSibling = null;
			child.previousSibling = null;
			if (DecodeException.mode == 0)
				return;
		}
		child.nextSibling = firstChild;
		firstChild.previousSibling = child;
		firstChild = child;
	}

	public String getText() {
		return text.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
