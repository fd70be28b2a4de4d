/*
 * No-op implementation of ZipEventListener, including the password callback: each method ignores
 * its event, so subclasses override only what they need.
 */
package telrifen;

public class DefaultZipEventListener implements ZipEventListener {

  public DefaultZipEventListener() {
  }

  public void beginFile(ZipBeginFileEvent event) {
  }

  public void endFile(ZipEndFileEvent event) {
  }

  public void error(ZipErrorEvent event) {
  }

  public void overwrite(ZipOverwriteEvent event) {
  }

  public void password(ZipPasswordEvent event) {
  }

  public void progress(ZipProgressEvent event) {
  }

}
