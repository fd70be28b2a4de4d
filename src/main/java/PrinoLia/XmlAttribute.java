/*
 * Read-only view of an attribute's name, namespace, prefix and value. Only package code can set
 * them, through the package-private constructor; the public one leaves all four empty.
 */
package PrinoLia;

public class XmlAttribute extends NodeBase {

	private String name = "", namespace = "", prefix = "", value = "";

	public XmlAttribute() {
	}

	XmlAttribute(String name, String namespace, String prefix, String value) {
		this.name = name;
		this.namespace = namespace;
		this.prefix = prefix;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return value;
	}
}
