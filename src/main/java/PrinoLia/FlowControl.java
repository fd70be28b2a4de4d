/*
 * Holds one mutable static boolean, visible to all code in the process.
 */
package PrinoLia;

public class FlowControl {

	public static boolean flowFlag;
}
