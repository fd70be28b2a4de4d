/*
 * No-op implementation of JarEventListener: each callback ignores its event, so subclasses
 * override only the events they need.
 */
package telrifen;

public class DefaultJarEventListener implements JarEventListener {

  public DefaultJarEventListener() {
  }

  public void beginFile(JarBeginFileEvent event) {
  }

  public void endFile(JarEndFileEvent event) {
  }

  public void error(JarErrorEvent event) {
  }

  public void overwrite(JarOverwriteEvent event) {
  }

  public void progress(JarProgressEvent event) {
  }

}
