/*
 * Progress event carrying a data chunk, filename, byte count and percentage as public fields.
 */
package telrifen;

import java.util.EventObject;

public class Bzip2ProgressEvent extends EventObject {

  public byte[] data = null;
  public String filename = null;
  public long bytesProcessed = 0;
  public int percentProcessed = 0;
  Bzip2ProgressEvent(Object source) {
    super(source);
  }

}
