/*
 * Public wrapper around a PrinoLia.PackagePropertyInfo record, exposing its data type, name,
 * namespace, property id, property set and value through getters only. The package-private
 * constructor and getPropertyData let PackagePropertyList wrap stored records and reach them
 * again.
 */
package telrifen;

import PrinoLia.PackagePropertyInfo;

public class PackageProperty implements Cloneable {

    private PackagePropertyInfo propertyData = null;

    /**
     * Starts from a new, empty record, so getters report whatever that record holds by default.
     */
    public PackageProperty() {
        propertyData = new PackagePropertyInfo();
    }

    PackageProperty(PackagePropertyInfo propertyData) {
        this.propertyData = propertyData;
    }

    PackagePropertyInfo getPropertyData() {
        return this.propertyData;
    }

    public String getDataType() {
        return this.propertyData.getDataType();
    }

    public String getName() {
        return this.propertyData.getName();
    }

    public String getNamespace() {
        return this.propertyData.getNamespace();
    }

    public String getPropId() {
        return this.propertyData.getPropId();
    }

    public String getPropSet() {
        return this.propertyData.getPropSet();
    }

    public String getValue() {
        return this.propertyData.getValue();
    }

    /**
     * Wraps a clone of the record, so the copy and this object do not hold the same record.
     */
    public Object clone() throws CloneNotSupportedException {
        return new PackageProperty((PackagePropertyInfo) this.propertyData.clone());
    }
}
