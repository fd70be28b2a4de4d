/*
 * No-op implementation of Bzip2EventListener: each callback ignores its event, so a subclass can
 * override just the events it needs.
 */
package telrifen;

public class DefaultBzip2EventListener implements Bzip2EventListener {

  public DefaultBzip2EventListener() {
  }

  public void beginFile(Bzip2BeginFileEvent event) {
  }

  public void endFile(Bzip2EndFileEvent event) {
  }

  public void error(Bzip2ErrorEvent event) {
  }

  public void overwrite(Bzip2OverwriteEvent event) {
  }

  public void progress(Bzip2ProgressEvent event) {
  }

}
