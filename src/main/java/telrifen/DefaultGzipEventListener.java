/*
 * No-op implementation of GzipEventListener: each callback ignores its event, so subclasses
 * override only the events they need.
 */
package telrifen;

public class DefaultGzipEventListener implements GzipEventListener {

  public DefaultGzipEventListener() {
  }

  public void beginFile(GzipBeginFileEvent event) {
  }

  public void endFile(GzipEndFileEvent event) {
  }

  public void error(GzipErrorEvent event) {
  }

  public void overwrite(GzipOverwriteEvent event) {
  }

  public void progress(GzipProgressEvent event) {
  }

}
