/*
 * Read-only record of one package property as OfficedocEngine reads it: name, namespace, text
 * value, data type, and the pid and fmtid attributes, which are stored as propId and propSet.
 * Every field defaults to empty.
 */
package PrinoLia;

public class PackagePropertyInfo extends NodeBase {

	private String name = "", namespace = "", value = "", dataType = "", propId = "", propSet = "";

	public PackagePropertyInfo() {
	}

	PackagePropertyInfo(String name, String namespace, String value, String dataType, String propId,
			String propSet) {
		this.name = name;
		this.namespace = namespace;
		this.value = value;
		this.dataType = dataType;
		this.propId = propId;
		this.propSet = propSet;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}

	public String getDataType() {
		return dataType;
	}

	public String getPropId() {
		return propId;
	}

	public String getPropSet() {
		return propSet;
	}
}
