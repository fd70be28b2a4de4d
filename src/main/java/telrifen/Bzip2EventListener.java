/*
 * Listener with one callback for each Bzip2 event type: begin, end, error, overwrite and progress.
 */
package telrifen;

import java.util.EventListener;

public interface Bzip2EventListener extends EventListener {

  public void beginFile(final Bzip2BeginFileEvent event);
  public void endFile(final Bzip2EndFileEvent event);
  public void error(final Bzip2ErrorEvent event);
  public void overwrite(final Bzip2OverwriteEvent event);
  public void progress(final Bzip2ProgressEvent event);

}
