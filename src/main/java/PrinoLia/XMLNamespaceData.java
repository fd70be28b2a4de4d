/*
 * Mutable pair of a namespace prefix and URI, both starting as empty strings until the constructor
 * or setters replace them.
 */
package PrinoLia;

public class XMLNamespaceData extends NodeBase {

	private String prefix = "", uri = "";

	public XMLNamespaceData() {
	}

	public XMLNamespaceData(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}
}
