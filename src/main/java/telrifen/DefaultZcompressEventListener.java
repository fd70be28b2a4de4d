/*
 * No-op implementation of ZcompressEventListener: each of its five callbacks ignores its event, so
 * subclasses override only what they need.
 */
package telrifen;

public class DefaultZcompressEventListener implements ZcompressEventListener {

  public DefaultZcompressEventListener() {
  }

  public void beginFile(ZcompressBeginFileEvent event) {
  }

  public void endFile(ZcompressEndFileEvent event) {
  }

  public void error(ZcompressErrorEvent event) {
  }

  public void overwrite(ZcompressOverwriteEvent event) {
  }

  public void progress(ZcompressProgressEvent event) {
  }

}
