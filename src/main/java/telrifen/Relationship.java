/*
 * Public wrapper around a PrinoLia.RelationshipInfo record, exposing its content type, id, part
 * name and type URI through getters only. The package-private constructor and getRelationshipData
 * let RelationshipList wrap records and reach them again.
 */
package telrifen;

import PrinoLia.RelationshipInfo;

public class Relationship implements Cloneable {

    private RelationshipInfo relationshipData = null;

    public Relationship() {
        relationshipData = new RelationshipInfo();
    }

    Relationship(RelationshipInfo relationshipData) {
        this.relationshipData = relationshipData;
    }

    RelationshipInfo getRelationshipData() {
        return this.relationshipData;
    }

    public String getContentType() {
        return this.relationshipData.getContentType();
    }

    public String getId() {
        return this.relationshipData.getId();
    }

    public String getPartName() {
        return this.relationshipData.getPartName();
    }

    public String getTypeURI() {
        return this.relationshipData.getTypeURI();
    }

    /**
     * Builds the copy around a clone of the record, not around the record itself.
     */
    public Object clone() throws CloneNotSupportedException {
        return new Relationship((RelationshipInfo) this.relationshipData.clone());
    }
}
