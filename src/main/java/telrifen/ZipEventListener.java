/*
 * Listener with one callback for each Zip event type, the other archive listeners' five plus a
 * password callback taking ZipPasswordEvent.
 */
package telrifen;

import java.util.EventListener;

public interface ZipEventListener extends EventListener {

  public void beginFile(final ZipBeginFileEvent event);
  public void endFile(final ZipEndFileEvent event);
  public void error(final ZipErrorEvent event);
  public void overwrite(final ZipOverwriteEvent event);
  public void progress(final ZipProgressEvent event);
  public void password(final ZipPasswordEvent event);

}
