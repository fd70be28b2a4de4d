/*
 * No-op implementation of TarEventListener: each callback ignores its event, so subclasses
 * override only the events they need.
 */
package telrifen;

public class DefaultTarEventListener implements TarEventListener {

  public DefaultTarEventListener() {
  }

  public void beginFile(TarBeginFileEvent event) {
  }

  public void endFile(TarEndFileEvent event) {
  }

  public void error(TarErrorEvent event) {
  }

  public void overwrite(TarOverwriteEvent event) {
  }

  public void progress(TarProgressEvent event) {
  }

}
