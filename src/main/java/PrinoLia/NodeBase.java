/*
 * Gives subclasses a public clone that returns Object's shallow field copy.
 */
package PrinoLia;

public class NodeBase implements Cloneable {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
