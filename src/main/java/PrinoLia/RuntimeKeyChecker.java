/*
 * checkRuntimeKey always throws a DecodeException with code -1 naming the product id; both
 * checkMachineKey forms set status[0] to 0, one returning null and the other setting texts[0].
 */
package PrinoLia;

public class RuntimeKeyChecker {

	public static void checkRuntimeKey(int productId, Class licensedClass, String runtimeLicense) throws DecodeException {
		throw new DecodeException(-1, "No licence for product " + productId);
	}

	public static String checkMachineKey(int productId, Class licensedClass, int status[]) {
		status[0] = 0;
		return null;
	}

	public static void checkMachineKey(int productId, Class licensedClass, int status[], String texts[], boolean quiet) {
		status[0] = 0;
		texts[0] = "Not licensed";
	}
}
