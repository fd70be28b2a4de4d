/*
 * Read-only record of one relationship as OfficedocEngine reports it: id, type URI, resolved part
 * name and content type. listParts also uses it for plain entries, with empty id and type.
 */
package PrinoLia;

public class RelationshipInfo extends NodeBase {

	private String id = "", typeURI = "", partName = "", contentType = "";

	public RelationshipInfo() {
	}

	RelationshipInfo(String id, String typeURI, String partName, String contentType) {
		this.id = id;
		this.typeURI = typeURI;
		this.partName = partName;
		this.contentType = contentType;
	}

	public String getId() {
		return id;
	}

	public String getTypeURI() {
		return typeURI;
	}

	public String getPartName() {
		return partName;
	}

	public String getContentType() {
		return contentType;
	}
}
