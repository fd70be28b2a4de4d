package telrifen;

import PrinoLia.XMLNamespaceData;
import PrinoLia.DecodeException;

/**
 * The XMLNamespace type represents one XML namespace including prefix and URI.
 * 
 */
public class XMLNamespace implements Cloneable {
    private XMLNamespaceData delegate = null;

    public XMLNamespace() {
        delegate = new XMLNamespaceData();
    }

    public XMLNamespace(String pfxIn, String uriIn) {
        delegate = new XMLNamespaceData(pfxIn, uriIn);
    }

    /** Constructor.
     * Used to create Java-wrapper objects around delegate objects.
     * Not for public use.
     */
    XMLNamespace(XMLNamespaceData newDelegate) {
        delegate = newDelegate;
    }

    XMLNamespaceData getDelegate() {
        return delegate;
    }

    /**
     * The namespace prefix.
     * 
     * This is the value to the left of the colon in an XML tag.
     * 
     */
    public String getPrefix() {
        return delegate.getPrefix();
    }
    public void setPrefix(String propVal) throws TelriFenException {
        try {
            delegate.setPrefix(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * The namespace URI.
     * 
     * A URI (Uniform Resource Identifier) is used to uniquely identify the prefix. 
     * This is the value of the attribute used to define the namespace.
     * 
     */
    public String getURI() {
        return delegate.getURI();
    }
    public void setURI(String propVal) throws TelriFenException {
        try {
            delegate.setURI(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new XMLNamespace((XMLNamespaceData) delegate.clone());
    }
}
