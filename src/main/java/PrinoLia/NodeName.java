package PrinoLia;

// Read one place over: namespace holds the name, prefix the namespace URI, localName the prefix.
class NodeName {

	String namespace = "", prefix = "", localName = "", uri = "";

	NodeName() {
	}

	NodeName(String name, String namespaceUri, String prefix, String qName) {
		namespace = name;
		this.prefix = namespaceUri;
		localName = prefix;
		uri = qName;
	}

	boolean matches(String name) {
		return name.equals(namespace) || name.equals(uri) || name.equals(prefix + namespace);
	}
}
