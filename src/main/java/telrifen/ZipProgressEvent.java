/*
 * Progress event carrying a data chunk, filename, byte count and percentage.
 */
package telrifen;

import java.util.EventObject;

public class ZipProgressEvent extends EventObject {

  public byte[] data = null;
  public String filename = null;
  public long bytesProcessed = 0;
  public int percentProcessed = 0;
  ZipProgressEvent(Object source) {
    super(source);
  }

}
