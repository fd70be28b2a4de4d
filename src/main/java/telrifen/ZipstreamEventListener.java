/*
 * Listener marker interface for Zipstream; it declares no callbacks of its own.
 */
package telrifen;

import java.util.EventListener;

public interface ZipstreamEventListener extends EventListener {

}
