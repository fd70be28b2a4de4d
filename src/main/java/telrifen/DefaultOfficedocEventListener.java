/*
 * No-op implementation of OfficedocEventListener covering the file-level callbacks (begin, end,
 * progress, overwrite, error) and the parse callbacks (elements, characters, comments, prefix
 * mappings, processing instructions, entities, whitespace, meta, special sections). Each method
 * ignores its event, so a subclass overrides only those it needs and inherits empty bodies for the
 * rest.
 */
package telrifen;

public class DefaultOfficedocEventListener implements OfficedocEventListener {

  public DefaultOfficedocEventListener() {
  }

  public void beginFile(OfficedocBeginFileEvent event) {
  }

  public void characters(OfficedocCharactersEvent event) {
  }

  public void comment(OfficedocCommentEvent event) {
  }

  public void endElement(OfficedocEndElementEvent event) {
  }

  public void endFile(OfficedocEndFileEvent event) {
  }

  public void endPrefixMapping(OfficedocEndPrefixMappingEvent event) {
  }

  public void error(OfficedocErrorEvent event) {
  }

  public void evalEntity(OfficedocEvalEntityEvent event) {
  }

  public void ignorableWhitespace(OfficedocIgnorableWhitespaceEvent event) {
  }

  public void meta(OfficedocMetaEvent event) {
  }

  public void overwrite(OfficedocOverwriteEvent event) {
  }

  public void PI(OfficedocPIEvent event) {
  }

  public void progress(OfficedocProgressEvent event) {
  }

  public void specialSection(OfficedocSpecialSectionEvent event) {
  }

  public void startElement(OfficedocStartElementEvent event) {
  }

  public void startPrefixMapping(OfficedocStartPrefixMappingEvent event) {
  }

}
