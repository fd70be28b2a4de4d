/*
 * Reads an Open Packaging Conventions package, the ZIP archive at packagePath: load scans it with
 * a ZipEngine, fills contentTypes from [Content_Types].xml, and fills packageProperties from the
 * property parts that the package relationships name. Every public operation calls ensureOpen
 * first, so the package opens on first use and stays loaded until close or a new path. parsePart
 * turns one part into an XmlElement tree held in document and source, which setXPath and the getX
 * accessors then read. replacePart rewrites the whole archive. Failures fire fireError before a
 * DecodeException is thrown.
 */
package PrinoLia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class OfficedocEngine extends EngineBase {

	static final int ERR_IO = ZipEngine.ERR_IO, ERR_PACKAGE = 7, ERR_PART = 8, ERR_XML = 9, ERR_XPATH = 10;

	private static final String CONTENT_TYPES = "/[Content_Types].xml";

	private final OfficedocEventSink events;

	private final Object lock;

	/**
	 * source holds the text of the last parsed part with any BOM removed; the start and end
	 * positions of its elements index into it, and getXSubTree relies on that.
	 */
	private String packagePath = "", partName = "", xPath = "", source = "";

	private byte partData[] = ByteUtilsBase.EMPTY_BYTES;

	/**
	 * When false, a missing content-types part and XML parse errors are still fired as errors but
	 * not thrown, so the work goes on with whatever was read.
	 */
	private boolean validate = true;

	/**
	 * The getters return these vectors themselves, so callers see later changes; readRelationships
	 * and listParts both refill relationships.
	 */
	private final Vector contentTypes = new Vector(), packageProperties = new Vector(),
			relationships = new Vector(), namespaces = new Vector();

	private ZipEngine zip;

	private List files;

	/**
	 * document is the parser's synthetic root, whose first child is the document element; selected
	 * starts as an empty element so the getX accessors answer before any parse.
	 */
	private XmlElement document, selected = new XmlElement();

	public OfficedocEngine(OfficedocEventSink events, Object lock) {
		super(null);
		this.events = events;
		this.lock = lock;
	}

	public List getContentTypes() {
		return contentTypes;
	}

	public List getNamespaces() {
		return namespaces;
	}

	public List getPackageProperties() {
		return packageProperties;
	}

	public List getRelationships() {
		return relationships;
	}

	public String getPackagePath() {
		return packagePath;
	}

	/**
	 * A different path closes the loaded package, so the next operation reopens it; setting the
	 * same path keeps it loaded. Null counts as empty.
	 */
	public void setPackagePath(String path) {
		path = path != null ? path : "";
		if (!path.equals(packagePath))
			close();
		packagePath = path;
	}

	public byte[] getPartData() {
		return partData;
	}

	public void setPartData(byte data[]) {
		partData = data != null ? data : ByteUtilsBase.EMPTY_BYTES;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String name) {
		partName = name != null ? name : "";
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean flag) {
		validate = flag;
	}

	public String getXPath() {
		return xPath;
	}

	/**
	 * With no parsed document, or with an empty path, the path is stored unchecked and the
	 * selection is kept. Otherwise the path is split on '/' and walked by findNode from the
	 * document element, so a leading slash changes nothing, and "/" has no steps and selects the
	 * document element itself. A miss, or a runtime exception in findNode, fires ERR_XPATH and
	 * throws, leaving selected and xPath as they were.
	 */
	public void setXPath(String path) {
		path = path != null ? path : "";
		if (document == null || path.length() == 0) {
			xPath = path;
			return;
		}
		XmlElement node = document.getFirstChild();
		StringTokenizer steps = new StringTokenizer(path, "/");
		try {
			if (node != null && steps.hasMoreTokens())
				node = node.findNode(steps, true);
		} catch (RuntimeException e) {
			node = null;
		}
		if (node == null)
			throw fail(ERR_XPATH, path);
		selected = node;
		xPath = path;
	}

	public String getXElement() {
		return selected.getName();
	}

	public String getXNamespace() {
		return selected.getNamespace();
	}

	public String getXPrefix() {
		return selected.getPrefix();
	}

	public String getXParent() {
		return selected.getParent() != null ? selected.getParent().getName() : "";
	}

	public String getXText() {
		return selected.getText();
	}

	public List getXAttributes() {
		return selected.attributes;
	}

	public List getXChildren() {
		return selected.getChildren();
	}

	/**
	 * When endPos is below startPos, as when the element's end was never parsed, the slice runs to
	 * the end of the text: startPos 10 with endPos -1 gives substring(10, length).
	 */
	public String getXSubTree() {
		return source.substring(selected.startPos, selected.endPos < selected.startPos ? source.length() : selected.endPos);
	}

	/**
	 * Closes first so nothing from an earlier package survives a failed open. A read failure fires
	 * ERR_IO with the path. A DecodeException from load is rethrown after a second close, which
	 * drops the half-loaded zip, files and lists.
	 */
	public void open() {
		close();
		try {
			load(Files.readAllBytes(new File(packagePath).toPath()));
		} catch (IOException e) {
			throw fail(ERR_IO, packagePath);
		} catch (DecodeException e) {
			close();
			throw e;
		}
	}

	/**
	 * Drops only what was read from the package: packagePath, partName, partData, xPath and
	 * validate keep their values.
	 */
	public void close() {
		zip = null;
		files = null;
		contentTypes.clear();
		packageProperties.clear();
		relationships.clear();
		namespaces.clear();
		document = null;
		selected = new XmlElement();
		source = "";
	}

	/**
	 * Scan failures are passed through fail so the sink sees them. zip and files are set before
	 * any part is read, because readPart indexes into them.
	 */
	private void load(byte data[]) {
		ZipEngine engine = new ZipEngine(null, lock);
		try {
			engine.setZipData(data);
			engine.scan();
		} catch (DecodeException e) {
			throw fail(e.getCode(), e.getMessage());
		}
		zip = engine;
		files = engine.getFiles();
		XmlElement types = documentElement(CONTENT_TYPES);
		if (types == null)
			problem(ERR_PACKAGE, CONTENT_TYPES);
		else
			for (XmlElement e = types.getFirstChild(); e != null; e = e.getNextSibling()) {
				// Override children are keyed by PartName and every other child by Extension;
				// contentTypeOf tells the two kinds apart by the override flag.
				boolean override = e.matchesName("Override");
				contentTypes.add(new ContentTypeEntry(override, attribute(e, override ? "PartName" : "Extension"),
						attribute(e, "ContentType")));
			}
		// relationshipsOf("") finds no slash and so reads /_rels/.rels. Only relationships whose
		// type ends in one of the three property suffixes cause a part to be read.
		List rels = relationshipsOf("");
		for (int i = 0; i < rels.size(); i++) {
			RelationshipInfo rel = (RelationshipInfo) rels.get(i);
			String type = rel.getTypeURI();
			boolean custom = type.endsWith("/custom-properties");
			if (custom || type.endsWith("/core-properties") || type.endsWith("/extended-properties"))
				readProperties(rel.getPartName(), custom);
		}
	}

	/**
	 * For core and extended parts, each child element is one property: its name, text and type
	 * attribute become name, value and data type. For custom parts the name comes from the name
	 * attribute, and the first child holds the value, with its element name as the data type:
	 * <property name="Client" pid="2"><lpwstr>X</lpwstr></property> gives name Client, value X,
	 * data type lpwstr. A missing part adds nothing.
	 */
	private void readProperties(String name, boolean custom) {
		XmlElement top = documentElement(name);
		for (XmlElement p = top != null ? top.getFirstChild() : null; p != null; p = p.getNextSibling()) {
			XmlElement value = custom ? p.getFirstChild() : p;
			packageProperties.add(new PackagePropertyInfo(custom ? attribute(p, "name") : p.getName(),
					p.getNamespace(), value != null ? value.getText() : "",
					value == null ? "" : custom ? value.getName() : attribute(p, "type"),
					attribute(p, "pid"), attribute(p, "fmtid")));
		}
	}

	private void ensureOpen() {
		if (zip == null)
			open();
	}

	public void extractPart() {
		ensureOpen();
		partData = readPart(partName, true);
	}

	/**
	 * Parses with events on, so the sink receives the SAX stream; namespaces is cleared first so
	 * it holds only this part's prefix mappings. The selection starts at the document element, or
	 * at the root when the part has none.
	 */
	public void parsePart() {
		ensureOpen();
		byte data[] = readPart(partName, true);
		namespaces.clear();
		Builder builder = parse(data, true);
		document = builder.root;
		source = builder.text;
		selected = document.getFirstChild() != null ? document.getFirstChild() : document;
		xPath = "/";
	}

	/**
	 * An empty partName reads the package-level relationships; any other name must be an entry of
	 * the archive. A part with no relationships part gives an empty list.
	 */
	public void readRelationships() {
		ensureOpen();
		relationships.clear();
		if (partName.length() > 0 && indexOf(partName) < 0)
			throw fail(ERR_PART, partName);
		relationships.addAll(relationshipsOf(partName));
	}

	/**
	 * Lists every entry except folders and the content-types part, with empty id and type: entry
	 * word/document.xml becomes /word/document.xml with its content type.
	 */
	public void listParts() {
		ensureOpen();
		relationships.clear();
		for (int i = 0; i < files.size(); i++) {
			String name = "/" + nameOf(i);
			if (!name.endsWith("/") && !name.equalsIgnoreCase(CONTENT_TYPES))
				relationships.add(new RelationshipInfo("", "", name, contentTypeOf(name)));
		}
	}

	public String findPartByType(String typeURI) {
		ensureOpen();
		List rels = relationshipsOf("");
		for (int i = 0; i < rels.size(); i++)
			if (((RelationshipInfo) rels.get(i)).getTypeURI().equals(typeURI))
				return ((RelationshipInfo) rels.get(i)).getPartName();
		return "";
	}

	/**
	 * A null or empty namespace matches any namespace and the first match wins; an empty result
	 * can mean either no such property or an empty value.
	 */
	public String getPropertyValue(String name, String namespace) {
		ensureOpen();
		for (int i = 0; i < packageProperties.size(); i++) {
			PackagePropertyInfo p = (PackagePropertyInfo) packageProperties.get(i);
			if (p.getName().equals(name) && (namespace == null || namespace.length() == 0
					|| p.getNamespace().equals(namespace)))
				return p.getValue();
		}
		return "";
	}

	public String resolveContentType() {
		ensureOpen();
		return contentTypeOf(partName);
	}

	/**
	 * Copies all current entries to a new ZipEngine. partData replaces the matching entry, keeping
	 * that entry's stored name and index, or is appended under partName less its leading slash.
	 * The archive is written to packagePath before close, so a failed write leaves the old package
	 * loaded. The state is then reloaded from the bytes in memory.
	 */
	public void replacePart() {
		ensureOpen();
		if (partName.length() == 0 || partName.endsWith("/"))
			throw fail(ERR_PART, partName);
		int index = indexOf(partName);
		ZipEngine writer = new ZipEngine(null, lock);
		List entries = writer.getFiles();
		entries.addAll(files);
		ZIPFileData part = new ZIPFileData(index < 0 ? partName.substring(partName.startsWith("/") ? 1 : 0)
				: nameOf(index), new ByteArrayInputStream(partData));
		if (index < 0)
			index = entries.size();
		else
			entries.remove(index);
		entries.add(index, part);
		events.fireBeginFile(index, new boolean[1]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			writer.setArchiveOutputStream(out);
			writer.compress();
		} catch (DecodeException e) {
			throw fail(e.getCode(), e.getMessage());
		}
		try {
			Files.write(new File(packagePath).toPath(), out.toByteArray());
		} catch (IOException e) {
			throw fail(ERR_IO, packagePath);
		}
		events.fireProgress(partData, partName, partData.length, 100);
		events.fireEndFile(index);
		close();
		load(out.toByteArray());
	}

	/**
	 * Reports to the sink at once and returns the exception for the caller to throw, so a failure
	 * is reported even when the exception is later caught.
	 */
	private DecodeException fail(int code, String message) {
		events.fireError(code, message);
		return new DecodeException(code, message);
	}

	private void problem(int code, String message) {
		DecodeException e = fail(code, message);
		if (validate)
			throw e;
	}

	/**
	 * Matches ignoring case, with or without a leading slash, and returns the first match or -1:
	 * "/Word/Document.xml" finds word/document.xml.
	 */
	private int indexOf(String name) {
		if (name.startsWith("/"))
			name = name.substring(1);
		for (int i = 0; i < files.size(); i++)
			if (nameOf(i).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	private String nameOf(int index) {
		return ((ArchiveFileEntry) files.get(index)).getCompressedName();
	}

	/**
	 * With required false, a missing part returns null without an error; the optional reads of
	 * content types, relationships and properties depend on this.
	 */
	private byte[] readPart(String name, boolean required) {
		int index = indexOf(name);
		if (index < 0) {
			if (required)
				throw fail(ERR_PART, name);
			return null;
		}
		events.fireBeginFile(index, new boolean[1]);
		byte data[];
		try {
			data = zip.readData(index);
		} catch (DecodeException e) {
			throw fail(e.getCode(), e.getMessage());
		}
		events.fireProgress(data, name, data.length, 100);
		events.fireEndFile(index);
		return data;
	}

	private XmlElement documentElement(String name) {
		byte data[] = readPart(name, false);
		return data != null ? parse(data, false).root.getFirstChild() : null;
	}

	/**
	 * For /word/document.xml the slash at 5 gives folder /word/ and the relationships part
	 * /word/_rels/document.xml.rels. Internal targets are resolved against that folder and given a
	 * content type; External targets stay as written, with no content type.
	 */
	private List relationshipsOf(String part) {
		int slash = part.lastIndexOf('/');
		String folder = slash < 0 ? "/" : part.substring(0, slash + 1);
		Vector found = new Vector();
		XmlElement top = documentElement(folder + "_rels/" + part.substring(slash + 1) + ".rels");
		for (XmlElement r = top != null ? top.getFirstChild() : null; r != null; r = r.getNextSibling()) {
			String target = attribute(r, "Target");
			boolean external = attribute(r, "TargetMode").equals("External");
			if (!external)
				target = resolve(folder, target);
			found.add(new RelationshipInfo(attribute(r, "Id"), attribute(r, "Type"), target,
					external ? "" : contentTypeOf(target)));
		}
		return found;
	}

	/**
	 * Relative targets are joined to folder, '.' steps are dropped, and '..' removes the step
	 * before it but never goes above the root. Folder /word/ with target ../media/a.png gives
	 * /media/a.png; doubled slashes leave no empty steps.
	 */
	private static String resolve(String folder, String target) {
		Vector steps = new Vector();
		StringTokenizer t = new StringTokenizer(target.startsWith("/") ? target : folder + target, "/");
		while (t.hasMoreTokens()) {
			String step = t.nextToken();
			if (step.equals("..")) {
				if (!steps.isEmpty())
					steps.remove(steps.size() - 1);
			} else if (!step.equals("."))
				steps.add(step);
		}
		return "/" + String.join("/", steps);
	}

	/**
	 * An Override for the exact part name, compared ignoring case, wins as soon as it is found.
	 * Otherwise the last Default whose extension matches the text after the final dot is used.
	 */
	private String contentTypeOf(String name) {
		name = name.startsWith("/") ? name : "/" + name;
		String extension = name.substring(name.lastIndexOf('.') + 1), found = "";
		for (int i = 0; i < contentTypes.size(); i++) {
			ContentTypeEntry e = (ContentTypeEntry) contentTypes.get(i);
			if (e.isOverride() && e.getTarget().equalsIgnoreCase(name))
				return e.getMediaType();
			if (!e.isOverride() && e.getTarget().equalsIgnoreCase(extension))
				found = e.getMediaType();
		}
		return found;
	}

	private static String attribute(XmlElement e, String name) {
		for (int i = 0; i < e.attributes.size(); i++) {
			XmlAttribute a = (XmlAttribute) e.attributes.get(i);
			if (a.getName().equals(name))
				return a.getValue();
		}
		return "";
	}

	/**
	 * Two leading bytes that are each FE or FF mark a UTF-16 byte-order mark, which the decoder
	 * also uses for byte order; anything else is read as UTF-8. A leading U+FEFF is then stripped,
	 * so the line table and offsets match the String that the parser reads. SAX errors go to
	 * problem, so a partial tree survives when validate is off; setup and I/O errors always throw.
	 */
	private Builder parse(byte data[], boolean fire) {
		boolean utf16 = data.length > 1 && (data[0] & 0xFE) == 0xFE && (data[1] & 0xFE) == 0xFE;
		String text = new String(data, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
		Builder builder = new Builder(text.startsWith("\uFEFF") ? text.substring(1) : text, fire);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
			reader.setProperty("http://xml.org/sax/properties/declaration-handler", builder);
			reader.setContentHandler(builder);
			reader.setErrorHandler(builder);
			reader.parse(new InputSource(new StringReader(builder.text)));
		} catch (SAXException e) {
			problem(ERR_XML, e.getMessage());
		} catch (ParserConfigurationException | IOException e) {
			throw fail(ERR_XML, e.getMessage());
		}
		return builder;
	}

	private class Builder extends DefaultHandler implements LexicalHandler, DeclHandler {

		final String text;

		final boolean fire;

		final XmlElement root = new XmlElement();

		/**
		 * lines[k] is the offset where line k+1 begins. A CR followed by LF counts once, at the
		 * LF: for the text a, CR, LF, b, lines[1] is 3, the offset of b.
		 */
		private final int lines[];

		private XmlElement current = root;

		private Vector declared = new Vector();

		private Locator locator;

		/**
		 * Non-null only inside a CDATA section: its text still joins the element text, but it is
		 * sent once as a special section instead of as characters.
		 */
		private StringBuilder cdata;

		private int dtdStart, metaStart = -1;

		Builder(String text, boolean fire) {
			this.text = text;
			this.fire = fire;
			lines = new int[text.length() + 2];
			int count = 1;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))
					lines[count++] = i + 1;
			}
		}

		private int offset() {
			int line = Math.max(1, locator.getLineNumber());
			return Math.min(text.length(), lines[line - 1] + Math.max(1, locator.getColumnNumber()) - 1);
		}

		private boolean isEmpty(int end) {
			return end > 1 && text.charAt(end - 2) == '/';
		}

		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		public void startPrefixMapping(String prefix, String uri) {
			declared.add(new XmlAttribute(prefix, "", "", uri));
			if (!fire)
				return;
			events.fireStartPrefixMapping(prefix, uri);
			for (int i = 0; i < namespaces.size(); i++) {
				XMLNamespaceData ns = (XMLNamespaceData) namespaces.get(i);
				if (ns.getPrefix().equals(prefix) && ns.getURI().equals(uri))
					return;
			}
			namespaces.add(new XMLNamespaceData(prefix, uri));
		}

		public void endPrefixMapping(String prefix) {
			if (fire)
				events.fireEndPrefixMapping(prefix);
		}

		/**
		 * The start tag begins at the last '<' before the end offset; XML forbids a raw '<' in
		 * attribute values, so this '<' belongs to the tag itself.
		 */
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			int end = offset();
			Vector attributes = new Vector();
			for (int i = 0; i < atts.getLength(); i++)
				attributes.add(new XmlAttribute(atts.getLocalName(i), atts.getURI(i), prefixOf(atts.getQName(i)),
						atts.getValue(i)));
			XmlElement element = new XmlElement(current, new NodeName(localName, uri, prefixOf(qName), qName),
					attributes, declared, Math.max(0, text.lastIndexOf('<', end - 1)), -1);
			declared = new Vector();
			current.appendChild(element);
			current = element;
			if (fire)
				events.fireStartElement(uri, localName, qName, isEmpty(end));
		}

		public void endElement(String uri, String localName, String qName) {
			int end = offset();
			current.endPos = end;
			current = current.getParent();
			if (fire)
				events.fireEndElement(uri, localName, qName, isEmpty(end));
		}

		public void characters(char ch[], int start, int length) {
			current.text.append(ch, start, length);
			if (cdata != null)
				cdata.append(ch, start, length);
			else if (fire)
				events.fireCharacters(new String(ch, start, length).getBytes(StandardCharsets.UTF_8));
		}

		public void ignorableWhitespace(char ch[], int start, int length) {
			if (fire)
				events.fireIgnorableWhitespace(new String(ch, start, length));
		}

		public void processingInstruction(String target, String data) {
			if (fire)
				events.firePI(data.length() > 0 ? target + " " + data : target);
		}

		/**
		 * A handler may put replacement text in value[0], which is then added as characters; with
		 * events off, the value stays empty and adds nothing.
		 */
		public void skippedEntity(String name) {
			String value[] = {""};
			if (fire)
				events.fireEvalEntity(name, value);
			if (value[0] != null)
				characters(value[0].toCharArray(), 0, value[0].length());
		}

		public void comment(char ch[], int start, int length) {
			if (fire)
				events.fireComment(new String(ch, start, length));
		}

		public void startCDATA() {
			cdata = new StringBuilder();
		}

		public void endCDATA() {
			if (fire)
				events.fireSpecialSection("CDATA", cdata.toString());
			cdata = null;
		}

		public void startDTD(String name, String publicId, String systemId) {
			dtdStart = Math.max(0, text.lastIndexOf("<!DOCTYPE", offset()));
		}

		/**
		 * The locator can stop before the doctype's closing ] and >, so any whitespace, an
		 * optional ']' and the '>' are pulled into the reported text.
		 */
		public void endDTD() {
			int end = offset(), k = skipSpace(end);
			if (k < text.length() && text.charAt(k) == ']')
				k = skipSpace(k + 1);
			if (k < text.length() && text.charAt(k) == '>')
				end = k + 1;
			if (fire)
				events.fireSpecialSection("DOCTYPE", text.substring(dtdStart, Math.max(dtdStart, end)));
		}

		private int skipSpace(int k) {
			while (k < text.length() && Character.isWhitespace(text.charAt(k)))
				k++;
			return k;
		}

		public void startEntity(String name) {
		}

		public void endEntity(String name) {
		}

		public void elementDecl(String name, String model) {
			meta();
		}

		public void attributeDecl(String eName, String aName, String type, String mode, String value) {
			meta();
		}

		public void internalEntityDecl(String name, String value) {
			meta();
		}

		public void externalEntityDecl(String name, String publicId, String systemId) {
			meta();
		}

		/**
		 * Reports the whole declaration, from its <! to the next '>'; an unclosed declaration runs
		 * to the end of the text.
		 */
		private void meta() {
			int close = text.indexOf('>', Math.max(0, offset() - 1)), end = close < 0 ? text.length() : close + 1;
			int start = Math.max(0, text.lastIndexOf("<!", end - 1));
			if (fire && start != metaStart)
				events.fireMeta(text.substring(start, end));
			metaStart = start;
		}
	}

	/**
	 * w:p gives w; a name with no colon, or one starting with a colon, gives an empty prefix.
	 */
	private static String prefixOf(String qName) {
		int colon = qName.indexOf(':');
		return colon > 0 ? qName.substring(0, colon) : "";
	}
}
