/*
 * Holds the four forms of an XML name, each empty by default; matches accepts the local name, the
 * qName, or the namespace URI directly followed by the local name.
 */
package PrinoLia;

class NodeName {

	String name = "", namespaceUri = "", prefix = "", qName = "";

	NodeName() {
	}

	NodeName(String name, String namespaceUri, String prefix, String qName) {
		this.name = name;
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.qName = qName;
	}

	boolean matches(String name) {
		return name.equals(this.name) || name.equals(qName) || name.equals(namespaceUri + this.name);
	}
}
