/*
 * Public wrapper around an XmlElement with read-only accessors; clone returns a new wrapper around
 * a clone of the wrapped element.
 */
package telrifen;

import PrinoLia.XmlElement;

public class XMLElement implements Cloneable {
  private XmlElement element = null;

  /**
   * Package-private so XMLElementList can wrap existing elements without copying them.
   */
  XMLElement(XmlElement element) {
    super();
    this.element = element;
  }

  XmlElement getElement() {
    return element;
  }

  public XMLElement() {
    super();
    element = new XmlElement();
  }

  public String getName() {
    return element.getName();
  }

  public String getNamespace() {
    return element.getNamespace();
  }

  public String getPrefix() {
    return element.getPrefix();
  }

  public String getXText() {
    return element.getText();
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMLElement((XmlElement) element.clone());
  }

}
