/*
 * Listener with one callback for each Zcompress event type: begin file, end file, error, overwrite
 * and progress.
 */
package telrifen;

import java.util.EventListener;

public interface ZcompressEventListener extends EventListener {

  public void beginFile(final ZcompressBeginFileEvent event);
  public void endFile(final ZcompressEndFileEvent event);
  public void error(final ZcompressErrorEvent event);
  public void overwrite(final ZcompressOverwriteEvent event);
  public void progress(final ZcompressProgressEvent event);

}
