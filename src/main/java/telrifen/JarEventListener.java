/*
 * Listener with one callback for each Jar event type: begin, end, error, overwrite, progress.
 */
package telrifen;

import java.util.EventListener;

public interface JarEventListener extends EventListener {

  public void beginFile(final JarBeginFileEvent event);
  public void endFile(final JarEndFileEvent event);
  public void error(final JarErrorEvent event);
  public void overwrite(final JarOverwriteEvent event);
  public void progress(final JarProgressEvent event);

}
