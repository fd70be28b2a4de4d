/*
 * Listener with one callback for each Tar event type: begin, end, error, overwrite, progress.
 */
package telrifen;

import java.util.EventListener;

public interface TarEventListener extends EventListener {

  public void beginFile(final TarBeginFileEvent event);
  public void endFile(final TarEndFileEvent event);
  public void error(final TarErrorEvent event);
  public void overwrite(final TarOverwriteEvent event);
  public void progress(final TarProgressEvent event);

}
