/*
 * Callback contract for sixteen kinds of event, each delivered to its own method with its own
 * event object. The kinds cover file start and end, elements, namespace prefix mappings, character
 * data, whitespace, comments, processing instructions, entities, metadata, overwrites, special
 * sections, errors and progress. Implementers must provide every method.
 */
package telrifen;

import java.util.EventListener;

public interface OfficedocEventListener extends EventListener {

  public void beginFile(final OfficedocBeginFileEvent event);
  public void characters(final OfficedocCharactersEvent event);
  public void comment(final OfficedocCommentEvent event);
  public void endElement(final OfficedocEndElementEvent event);
  public void endFile(final OfficedocEndFileEvent event);
  public void endPrefixMapping(final OfficedocEndPrefixMappingEvent event);
  public void error(final OfficedocErrorEvent event);
  public void evalEntity(final OfficedocEvalEntityEvent event);
  public void ignorableWhitespace(final OfficedocIgnorableWhitespaceEvent event);
  public void meta(final OfficedocMetaEvent event);
  public void overwrite(final OfficedocOverwriteEvent event);
  /**
   * Spelled in upper case, unlike the other methods, so implementations must match that exact
   * name.
   */
  public void PI(final OfficedocPIEvent event);
  public void progress(final OfficedocProgressEvent event);
  public void specialSection(final OfficedocSpecialSectionEvent event);
  public void startElement(final OfficedocStartElementEvent event);
  public void startPrefixMapping(final OfficedocStartPrefixMappingEvent event);

}
