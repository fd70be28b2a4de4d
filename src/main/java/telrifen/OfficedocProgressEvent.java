/*
 * Progress event carrying a data chunk, filename, processed byte count and percentage as public
 * fields.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocProgressEvent extends EventObject {

  public byte[] data = null;
  public String filename = null;
  public long bytesProcessed = 0;
  public int percentProcessed = 0;
  OfficedocProgressEvent(Object source) {
    super(source);
  }

}
