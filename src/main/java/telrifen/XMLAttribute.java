/*
 * Public wrapper around an XmlAttribute with read-only accessors; clone returns a new wrapper
 * around a clone of the wrapped attribute.
 */
package telrifen;

import PrinoLia.XmlAttribute;

public class XMLAttribute implements Cloneable {
  private XmlAttribute attribute = null;

  /**
   * Package-private so XMLAttributeList can wrap existing attributes without copying them;
   * getAttribute hands the same object back.
   */
  XMLAttribute(XmlAttribute attribute) {
    super();
    this.attribute = attribute;
  }

  XmlAttribute getAttribute() {
    return attribute;
  }

  public XMLAttribute() {
    super();
    attribute = new XmlAttribute();
  }

  public String getName() {
    return attribute.getName();
  }

  public String getNamespace() {
    return attribute.getNamespace();
  }

  public String getPrefix() {
    return attribute.getPrefix();
  }

  public String getValue() {
    return attribute.getValue();
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMLAttribute((XmlAttribute) attribute.clone());
  }

}
