/*
 * Wraps an OfficedocEngine behind bean-style properties and actions, turning each DecodeException
 * from the engine into a TelriFenException. Most property getters and setters pass straight
 * through to the engine, while each action method (open, listParts, extractPart, parsePart and the
 * rest) first runs the runtime key check once per instance, using the runtimeLicense field and the
 * key class named by keys[1]. The engine reports back through the fire methods, which turn their
 * arguments into event objects for the single registered listener. For all but fireError, a
 * listener failure goes to its error handler and to engine.reportError.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.ByteUtils;
import PrinoLia.DecodeException;
import PrinoLia.OfficedocEventSink;
import PrinoLia.OfficedocEngine;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Officedoc implements OfficedocEventSink, Serializable {
  /**
   * Null and empty both mean no license: setRuntimeLicense stores "" as null, and
   * getRuntimeLicense fills the field from the machine key when it finds either.
   */
  private String runtimeLicense = null;
  
  /**
   * Set after the first successful checkRuntimeKey call so later action calls skip the check; it
   * stays false if the check throws, so the next action repeats it.
   */
  private boolean runtimeKeyChecked = false;
  
/**
 * Returns text from AboutPropertyEditor; the matching setter ignores its argument, so the value
 * cannot be changed through this bean even though the getter and setter pair make it a read-write
 * property.
 */
public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  
  public void setAbout(String s) {}
  
  /**
   * Creates the engine with this object as both its arguments, then applies default property
   * values while engine.initializing is true, clearing the flag afterwards. Beans.isGuiAvailable
   * tells the engine whether a GUI is present. A DecodeException from any default is swallowed, so
   * the defaults after the failing one are not applied.
   */
  public Officedoc() {
    try {
      this.engine = new OfficedocEngine(this, this);
      this.engine.initializing = true;
      this.engine.setGuiAvailable(Beans.isGuiAvailable());
      this.engine.setPackagePath("");
      this.engine.setPartData(new byte[0]);
      this.engine.setPartName("");
      this.engine.setValidate(true);
      this.engine.setXPath("");
    } catch (DecodeException decodeException) {}
    
    this.engine.initializing = false;
  }
  
  private transient String cachedValue = null;
  
  /**
   * Holds the document state; the document properties and actions delegate to it. It is not
   * transient, so default serialization includes it.
   */
  private OfficedocEngine engine = null;
  
  /**
   * Transient, so a deserialized instance has no listener and its fire methods do nothing until
   * one is added again.
   */
  private transient OfficedocEventListener eventListener = null;
  
  /**
   * Each of the list getters builds a new wrapper around the engine's collection on every call.
   */
  public ContentTypeList getContentTypes() {
    return new ContentTypeList(this.engine.getContentTypes(), true);
  }
  
  public XMLNamespaceList getNamespaces() {
    return new XMLNamespaceList(this.engine.getNamespaces(), true);
  }
  
  public String getPackagePath() {
    return this.engine.getPackagePath();
  }
  
  /**
   * Setters hand the engine's DecodeException out wrapped in a TelriFenException; other runtime
   * exceptions pass unchanged.
   */
  public void setPackagePath(String val) throws TelriFenException {
    try {
      this.engine.setPackagePath(val);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public PackagePropertyList getPackageProperties() {
    return new PackagePropertyList(this.engine.getPackageProperties(), true);
  }
  
  /**
   * Returns what the engine returns, with no copy made in this method, unlike setPartData.
   */
  public byte[] getPartData() {
    return this.engine.getPartData();
  }
  
  /**
   * Clones the caller's array so later changes to it don't reach the engine; null is passed
   * through as null.
   */
  public void setPartData(byte[] val) throws TelriFenException {
    try {
      this.engine.setPartData((val != null) ? val.clone() : null);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public String getPartName() {
    return this.engine.getPartName();
  }
  
  public void setPartName(String val) throws TelriFenException {
    try {
      this.engine.setPartName(val);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public RelationshipList getRelationships() {
    return new RelationshipList(this.engine.getRelationships(), true);
  }
  
  public boolean isValidate() {
    return this.engine.isValidate();
  }
  
  public void setValidate(boolean val) throws TelriFenException {
    try {
      this.engine.setValidate(val);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public XMLAttributeList getXAttributes() {
    return new XMLAttributeList(this.engine.getXAttributes(), true);
  }
  
  public XMLElementList getXChildren() {
    return new XMLElementList(this.engine.getXChildren(), true);
  }
  
  public String getXElement() {
    return this.engine.getXElement();
  }
  
  public String getXNamespace() {
    return this.engine.getXNamespace();
  }
  
  public String getXParent() {
    return this.engine.getXParent();
  }
  
  public String getXPath() {
    return this.engine.getXPath();
  }
  
  public void setXPath(String val) throws TelriFenException {
    try {
      this.engine.setXPath(val);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public String getXPrefix() {
    return this.engine.getXPrefix();
  }
  
  public String getXSubTree() {
    return this.engine.getXSubTree();
  }
  
  public String getXText() {
    return this.engine.getXText();
  }
  
  /**
   * Hands the engine the result of ByteUtils.copyRange over bytes, index and count; an exception
   * from that helper other than DecodeException is not wrapped.
   */
  public void setPartData(byte[] bytes, int index, int count) throws TelriFenException {
    try {
      this.engine.setPartData(ByteUtils.copyRange(bytes, index, count));
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  /**
   * Encodes the string with the platform default charset, so the bytes can differ between machines
   * for non-ASCII text; a null string throws NullPointerException before the engine is reached.
   */
  public void setPartData(String s) throws TelriFenException {
    try {
      this.engine.setPartData(s.getBytes());
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  /**
   * Returns the stored license, or, when it is null or empty, asks
   * RuntimeKeyChecker.checkMachineKey with code 41 and keeps the answer. Any exception from that
   * lookup is swallowed, and a null result comes back as "". Example: with no license set and a
   * failing lookup, the field stays null and "" is returned; the next call tries the lookup again.
   */
  public String getRuntimeLicense() {
    if (this.runtimeLicense == null || this.runtimeLicense.length() <= 0)
      try {
        this.runtimeLicense = RuntimeKeyChecker.checkMachineKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, new int[1]);
      } catch (Exception exception) {}; 
    return (this.runtimeLicense == null) ? "" : this.runtimeLicense;
  }
  
  /**
   * Null leaves the field unchanged, "" clears it to null, and any other value is stored. Example:
   * after setRuntimeLicense("abc") then setRuntimeLicense(null), the field still holds "abc";
   * setRuntimeLicense("") then makes getRuntimeLicense query the machine key again.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      this.runtimeLicense = runtimeLicense; 
    if ("".equals(runtimeLicense))
      this.runtimeLicense = null; 
  }
  
  /**
   * Same pattern as every action below: check the runtime key once, then call the engine. The raw
   * field is passed, not getRuntimeLicense(), so a license never set or looked up goes to the
   * check as null. The key class is loaded from keys[1] on first need and shared through the
   * static keyClass.
   */
  public void close() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.close();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public String config(String s) throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      return this.engine.config(s);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public void extractPart() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.extractPart();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public String findPartByType(String s) throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      return this.engine.findPartByType(s);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  /**
   * Returns what the engine finds for the property name within namespace, after the one-time key
   * check.
   */
  public String getPropertyValue(String name, String namespace) throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      return this.engine.getPropertyValue(name, namespace);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public void listParts() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.listParts();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  /**
   * Like the other actions, performs the one-time key check before the engine runs, so whichever
   * action is called first pays for it.
   */
  public void open() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.open();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public void parsePart() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.parsePart();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public void readRelationships() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.readRelationships();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public void replacePart() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      this.engine.replacePart();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  public String resolveContentType() throws TelriFenException {
    try {
      if (!this.runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(41, keyClass == null ? (keyClass = loadClass(keys[1])) : keyClass, this.runtimeLicense);
        this.runtimeKeyChecked = true;
      } 
      return this.engine.resolveContentType();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    } 
  }
  
  /**
   * Copies skip[0] into the event and, after the listener returns or fails, writes the event's
   * value back, so the engine sees the listener's choice. Example: engine passes {false}, listener
   * sets event.skip = true, and skip[0] becomes true.
   */
  public void fireBeginFile(int index, boolean[] skip) {
    if (this.eventListener != null) {
      OfficedocBeginFileEvent officedocBeginFileEvent = new OfficedocBeginFileEvent(this);
      officedocBeginFileEvent.index = index;
      officedocBeginFileEvent.skip = skip[0];
      try {
        this.eventListener.beginFile(officedocBeginFileEvent);
      } catch (Throwable e) {
        // A listener failure becomes a DecodeException with code -1 and keys[0] prefixed to the
        // message; a null message is appended as the text null by String.valueOf. The failure goes
        // first to the listener's error handler and then to engine.reportError; an exception
        // thrown by error itself propagates to the caller and skips reportError.
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
      skip[0] = officedocBeginFileEvent.skip;
    } 
  }
  
  /**
   * Passes the byte array as is; the catch block follows the same pattern as fireBeginFile.
   */
  public void fireCharacters(byte[] text) {
    if (this.eventListener != null) {
      OfficedocCharactersEvent officedocCharactersEvent = new OfficedocCharactersEvent(this);
      officedocCharactersEvent.text = text;
      try {
        this.eventListener.characters(officedocCharactersEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  public void fireComment(String text) {
    if (this.eventListener != null) {
      OfficedocCommentEvent officedocCommentEvent = new OfficedocCommentEvent(this);
      officedocCommentEvent.text = text;
      try {
        this.eventListener.comment(officedocCommentEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * Carries the namespace, local name, qualified name and empty-element flag; nothing flows back
   * to the engine.
   */
  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty) {
    if (this.eventListener != null) {
      OfficedocEndElementEvent officedocEndElementEvent = new OfficedocEndElementEvent(this);
      officedocEndElementEvent.namespace = namespace;
      officedocEndElementEvent.element = element;
      officedocEndElementEvent.QName = QName;
      officedocEndElementEvent.isEmpty = isEmpty;
      try {
        this.eventListener.endElement(officedocEndElementEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  public void fireEndFile(int index) {
    if (this.eventListener != null) {
      OfficedocEndFileEvent officedocEndFileEvent = new OfficedocEndFileEvent(this);
      officedocEndFileEvent.index = index;
      try {
        this.eventListener.endFile(officedocEndFileEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  public void fireEndPrefixMapping(String prefix) {
    if (this.eventListener != null) {
      OfficedocEndPrefixMappingEvent officedocEndPrefixMappingEvent = new OfficedocEndPrefixMappingEvent(this);
      officedocEndPrefixMappingEvent.prefix = prefix;
      try {
        this.eventListener.endPrefixMapping(officedocEndPrefixMappingEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * Unlike the other fire methods, a failing error handler is not sent back to error, which would
   * call the same failing handler again; the failure goes only to engine.reportError.
   */
  public void fireError(int errorCode, String description) {
    if (this.eventListener != null) {
      OfficedocErrorEvent officedocErrorEvent = new OfficedocErrorEvent(this);
      officedocErrorEvent.errorCode = errorCode;
      officedocErrorEvent.description = description;
      try {
        this.eventListener.error(officedocErrorEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * value[0] is both input and output: the listener may replace the event's value, which is
   * written back even when the listener throws.
   */
  public void fireEvalEntity(String entity, String[] value) {
    if (this.eventListener != null) {
      OfficedocEvalEntityEvent officedocEvalEntityEvent = new OfficedocEvalEntityEvent(this);
      officedocEvalEntityEvent.entity = entity;
      officedocEvalEntityEvent.value = value[0];
      try {
        this.eventListener.evalEntity(officedocEvalEntityEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
      value[0] = officedocEvalEntityEvent.value;
    } 
  }
  
  public void fireIgnorableWhitespace(String text) {
    if (this.eventListener != null) {
      OfficedocIgnorableWhitespaceEvent officedocIgnorableWhitespaceEvent = new OfficedocIgnorableWhitespaceEvent(this);
      officedocIgnorableWhitespaceEvent.text = text;
      try {
        this.eventListener.ignorableWhitespace(officedocIgnorableWhitespaceEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  public void fireMeta(String text) {
    if (this.eventListener != null) {
      OfficedocMetaEvent officedocMetaEvent = new OfficedocMetaEvent(this);
      officedocMetaEvent.text = text;
      try {
        this.eventListener.meta(officedocMetaEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * Both filename[0] and overwrite[0] are written back from the event, letting the listener rename
   * the target or change the overwrite decision.
   */
  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (this.eventListener != null) {
      OfficedocOverwriteEvent officedocOverwriteEvent = new OfficedocOverwriteEvent(this);
      officedocOverwriteEvent.filename = filename[0];
      officedocOverwriteEvent.overwrite = overwrite[0];
      try {
        this.eventListener.overwrite(officedocOverwriteEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
      filename[0] = officedocOverwriteEvent.filename;
      overwrite[0] = officedocOverwriteEvent.overwrite;
    } 
  }
  
  public void firePI(String text) {
    if (this.eventListener != null) {
      OfficedocPIEvent officedocPIEvent = new OfficedocPIEvent(this);
      officedocPIEvent.text = text;
      try {
        this.eventListener.PI(officedocPIEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * Only a notification: none of the progress values are written back, unlike the array parameters
   * of fireBeginFile, fireEvalEntity and fireOverwrite.
   */
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (this.eventListener != null) {
      OfficedocProgressEvent officedocProgressEvent = new OfficedocProgressEvent(this);
      officedocProgressEvent.data = data;
      officedocProgressEvent.filename = filename;
      officedocProgressEvent.bytesProcessed = bytesProcessed;
      officedocProgressEvent.percentProcessed = percentProcessed;
      try {
        this.eventListener.progress(officedocProgressEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  public void fireSpecialSection(String sectionId, String text) {
    if (this.eventListener != null) {
      OfficedocSpecialSectionEvent officedocSpecialSectionEvent = new OfficedocSpecialSectionEvent(this);
      officedocSpecialSectionEvent.sectionId = sectionId;
      officedocSpecialSectionEvent.text = text;
      try {
        this.eventListener.specialSection(officedocSpecialSectionEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty) {
    if (this.eventListener != null) {
      OfficedocStartElementEvent officedocStartElementEvent = new OfficedocStartElementEvent(this);
      officedocStartElementEvent.namespace = namespace;
      officedocStartElementEvent.element = element;
      officedocStartElementEvent.QName = QName;
      officedocStartElementEvent.isEmpty = isEmpty;
      try {
        this.eventListener.startElement(officedocStartElementEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * The prefix and URI reach the listener unchanged; the matching end event carries only the
   * prefix.
   */
  public void fireStartPrefixMapping(String prefix, String URI) {
    if (this.eventListener != null) {
      OfficedocStartPrefixMappingEvent officedocStartPrefixMappingEvent = new OfficedocStartPrefixMappingEvent(this);
      officedocStartPrefixMappingEvent.prefix = prefix;
      officedocStartPrefixMappingEvent.URI = URI;
      try {
        this.eventListener.startPrefixMapping(officedocStartPrefixMappingEvent);
      } catch (Throwable e) {
        DecodeException ex = new DecodeException(e, -1, keys[0].concat(String.valueOf(e.getMessage())));
        OfficedocErrorEvent oee = new OfficedocErrorEvent(this);
        oee.errorCode = ex.getCode();
        oee.description = ex.getMessage();
        this.eventListener.error(oee);
        this.engine.reportError(ex);
      } 
    } 
  }
  
  /**
   * Unicast registration: while a listener is set, a second add throws TooManyListenersException
   * until remove is called.
   */
  public synchronized void addOfficedocEventListener(OfficedocEventListener listener) throws TooManyListenersException {
    if (eventListener != null)
      throw new TooManyListenersException();
    this.eventListener = listener;
  }
  
  public synchronized void removeOfficedocEventListener(OfficedocEventListener listener) {
    this.eventListener = null;
  }
  
  /**
   * Shared by all instances; loaded from keys[1] on the first action or license lookup and reused.
   */
  static Class keyClass;
  
  /**
   * Rethrows a missing class as NoClassDefFoundError, an Error, so the action methods'
   * DecodeException handling does not catch it.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
  
  // Strings are stored XOR-masked with a five-value key repeated over the characters.
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The key cycles every five characters, so character i uses the mask chosen by i % 5;
      // applying the same function twice restores the input.
      switch (i % 5) {
        case 0:
          mask = 102;
          break;
        case 1:
          mask = 106;
          break;
        case 2:
          mask = 111;
          break;
        case 3:
          mask = 109;
          break;
        default:
          mask = 98;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    // Interned, so equal unmasked strings share one instance.
    return new String(chars).intern();
  }
  
  /**
   * keys[0] prefixes listener-failure messages in the fire methods and keys[1] names the class
   * given to the key checks; both are unmasked once when the class is initialized.
   */
  private static final String[] keys = { unmask(""), unmask("") };
}
