/*
 * Listener with one callback for each Gzip event type: begin, end, error, overwrite, progress.
 */
package telrifen;

import java.util.EventListener;

public interface GzipEventListener extends EventListener {

  public void beginFile(final GzipBeginFileEvent event);
  public void endFile(final GzipEndFileEvent event);
  public void error(final GzipErrorEvent event);
  public void overwrite(final GzipOverwriteEvent event);
  public void progress(final GzipProgressEvent event);

}
