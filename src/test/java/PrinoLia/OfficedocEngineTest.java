/*
 * Tests OfficedocEngine on small Open Packaging packages built in memory. zip() turns name and
 * content pairs into ZIP entries. docx() adds content types, package and part relationships, core
 * and custom properties, a main part and a binary part. open() writes the bytes to a temporary
 * file and opens it. One listener records every event as a short string in events, so the tests
 * compare the exact order of begin, progress, end, parse and error events. The tests cover package
 * reading, parsing a part into a tree, XPath, replacing a part, and the error codes thrown for
 * broken input.
 */
package PrinoLia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telrifen.*;

public class OfficedocEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Namespace of the relationship parts, and the prefix of the core-properties relationship type
	 * in docx().
	 */
	static final String PKG = "http://schemas.openxmlformats.org/package/2006/relationships/";

	/**
	 * Relationship type of the main document part, which findPartByType is expected to resolve to
	 * /word/document.xml.
	 */
	static final String DOC = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";

	final List<String> events = new ArrayList<>();

	final Officedoc doc = new Officedoc();

	/**
	 * The Officedoc is passed twice, so the engine's events reach the listener added in the
	 * constructor.
	 */
	final OfficedocEngine engine = new OfficedocEngine(doc, doc);

	public OfficedocEngineTest() throws Exception {
		doc.addOfficedocEventListener(new DefaultOfficedocEventListener() {
			public void beginFile(OfficedocBeginFileEvent e) { events.add("begin " + e.index); }
			public void endFile(OfficedocEndFileEvent e) { events.add("end " + e.index); }
			public void progress(OfficedocProgressEvent e) { events.add("progress " + e.filename + " " + e.percentProcessed); }
			public void error(OfficedocErrorEvent e) { events.add("error " + e.errorCode); }
			public void startElement(OfficedocStartElementEvent e) { events.add("<" + e.QName + " " + e.namespace + " " + e.isEmpty); }
			public void endElement(OfficedocEndElementEvent e) { events.add("</" + e.element + " " + e.isEmpty); }
			public void characters(OfficedocCharactersEvent e) { events.add("'" + new String(e.text, StandardCharsets.UTF_8)); }
			public void comment(OfficedocCommentEvent e) { events.add("comment" + e.text); }
			public void PI(OfficedocPIEvent e) { events.add("pi " + e.text); }
			public void meta(OfficedocMetaEvent e) { events.add("meta " + e.text); }
			public void specialSection(OfficedocSpecialSectionEvent e) { events.add(e.sectionId + " " + e.text); }
			public void startPrefixMapping(OfficedocStartPrefixMappingEvent e) { events.add("ns " + e.prefix + "=" + e.URI); }
			public void endPrefixMapping(OfficedocEndPrefixMappingEvent e) { events.add("/ns " + e.prefix); }
			// Gives every entity the parser cannot resolve the value V. parsesPartInDocumentOrder
			// expects V as the text for the undeclared &u;.
			public void evalEntity(OfficedocEvalEntityEvent e) { events.add("entity " + e.entity); e.value = "V"; }
		});
	}

	/**
	 * Arguments alternate entry name and UTF-8 content, so the count must be even.
	 */
	static byte[] zip(String... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (int i = 0; i < parts.length; i += 2) {
				z.putNextEntry(new ZipEntry(parts[i]));
				z.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toByteArray();
	}

	String open(byte data[]) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), data);
		// open() runs straight after the path is set, so a broken package throws from here and no
		// path is returned.
		engine.setPackagePath(file.getPath());
		engine.open();
		return file.getPath();
	}

	/**
	 * The content types give xml files application/xml, give rels files the type r, and give the
	 * main part the override type main. So the document resolves to main, core.xml to
	 * application/xml, and the png to an empty type. The core-properties target starts with a
	 * slash and the custom target does not, which tests both forms.
	 */
	static byte[] docx(String document) throws Exception {
		return zip("[Content_Types].xml", "<Types xmlns='http://schemas.openxmlformats.org/package/2006/content-types'>"
				+ "<Default Extension='xml' ContentType='application/xml'/><Default Extension='rels' ContentType='r'/>"
				+ "<Override PartName='/word/document.xml' ContentType='main'/></Types>",
				"_rels/.rels", "<Relationships xmlns='" + PKG + "'>"
				+ "<Relationship Id='rId1' Type='" + DOC + "' Target='word/document.xml'/>"
				+ "<Relationship Id='rId2' Type='" + PKG + "metadata/core-properties' Target='/docProps/core.xml'/>"
				+ "<Relationship Id='rId3' Type='x/custom-properties' Target='docProps/custom.xml'/></Relationships>",
				"docProps/core.xml", "<cp:coreProperties xmlns:cp='c' xmlns:dc='d' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
				+ "<dc:title>T&amp;1</dc:title><dc:created xsi:type='W3CDTF'>2024</dc:created></cp:coreProperties>",
				"docProps/custom.xml", "<Properties xmlns='cu' xmlns:vt='v'><property fmtid='{F}' pid='2' name='Project'>"
				+ "<vt:lpwstr>Apollo</vt:lpwstr></property></Properties>",
				"word/document.xml", document,
				"word/_rels/document.xml.rels", "<Relationships xmlns='" + PKG + "'>"
				+ "<Relationship Id='a' Type='s' Target='../docProps/core.xml'/>"
				+ "<Relationship Id='b' Type='h' Target='http://x/' TargetMode='External'/></Relationships>",
				"media/a.png", "png");
	}

	/**
	 * Joins id, type URI, part name and content type with spaces. An empty content type leaves a
	 * trailing space, as the external relationship shows.
	 */
	static String rel(Object o) {
		RelationshipInfo r = (RelationshipInfo) o;
		return r.getId() + " " + r.getTypeURI() + " " + r.getPartName() + " " + r.getContentType();
	}

	@Test
	public void readsPackage() throws Exception {
		open(docx("<a/>"));
		// During open only the content types part, ZIP index 0, raises begin, progress and end
		// events.
		assertEquals(Arrays.asList("begin 0", "progress /[Content_Types].xml 100", "end 0"), events.subList(0, 3));
		assertEquals(3, engine.getContentTypes().size());
		assertTrue(((ContentTypeEntry) engine.getContentTypes().get(2)).isOverride());
		// Properties are looked up by local name and namespace URI, with &amp; decoded. An unknown
		// namespace gives an empty string.
		assertEquals("T&1", engine.getPropertyValue("title", "d"));
		assertEquals("", engine.getPropertyValue("title", "other"));
		// The data type of a core property comes from its xsi:type attribute.
		PackagePropertyInfo created = (PackagePropertyInfo) engine.getPackageProperties().get(1);
		assertEquals("created d 2024 W3CDTF", created.getName() + " " + created.getNamespace() + " "
				+ created.getValue() + " " + created.getDataType());
		// For a custom property, the namespace is the default namespace cu and the data type is
		// the local name of the vt child. pid and fmtid become the property id and property set.
		PackagePropertyInfo custom = (PackagePropertyInfo) engine.getPackageProperties().get(2);
		assertEquals("Project cu Apollo lpwstr 2 {F}", custom.getName() + " " + custom.getNamespace() + " "
				+ custom.getValue() + " " + custom.getDataType() + " " + custom.getPropId() + " " + custom.getPropSet());

		// With no part name set, the package-level _rels/.rels is read, and the relative target
		// word/document.xml becomes the absolute part name /word/document.xml.
		engine.readRelationships();
		assertEquals("rId1 " + DOC + " /word/document.xml main", rel(engine.getRelationships().get(0)));
		engine.setPartName("word/document.xml");
		assertEquals("main", engine.resolveContentType());
		// Once a part is named, its own rels file under word/_rels is read, and
		// ../docProps/core.xml resolves against /word/ to /docProps/core.xml.
		engine.readRelationships();
		assertEquals("a s /docProps/core.xml application/xml", rel(engine.getRelationships().get(0)));
		assertEquals("b h http://x/ ", rel(engine.getRelationships().get(1)));
		engine.setPartName("/docProps/core.xml");
		// A part with no rels file gives an empty list, not an error.
		engine.readRelationships();
		assertEquals(0, engine.getRelationships().size());
		engine.setPartName("/media/a.png");
		assertEquals("", engine.resolveContentType());
		engine.extractPart();
		assertEquals("png", new String(engine.getPartData()));

		// listParts fills the relationship list with one item for each of the six ZIP entries
		// after the content types part. Each item has an empty id and type, so the first renders
		// as two leading spaces, /_rels/.rels and the rels type r.
		engine.listParts();
		assertEquals(6, engine.getRelationships().size());
		assertEquals(" _rels/.rels r", rel(engine.getRelationships().get(0)).replace(" /", ""));
		assertEquals("/word/document.xml", engine.findPartByType(DOC));
		// A type no relationship carries gives an empty string.
		assertEquals("", engine.findPartByType("none"));
	}

	@Test
	public void parsesPartInDocumentOrder() throws Exception {
		// The part mixes a declared entity e, an undeclared entity u, a comment, a PI, CDATA,
		// prefixed and unprefixed elements, and a self-closing element.
		open(docx("<?xml version='1.0'?><!DOCTYPE w:doc SYSTEM 'x.dtd' [<!ENTITY e 'E'>]><!--c--><?p d?>"
				+ "<w:doc xmlns:w='urn:w' k='1'>x&e;&u;<![CDATA[<y>]]><w:b w:k='2'/><c></c></w:doc>"));
		engine.setPartName("/word/document.xml");
		events.clear();
		engine.parsePart();
		// This list fixes the order. The internal DTD subset comes as meta before the whole
		// DOCTYPE. &e; is replaced without an event, while &u; goes through evalEntity. CDATA
		// comes as a special section. isEmpty is true only for the self-closing w:b. The
		// unprefixed c has an empty namespace. End events give only the local name.
		assertEquals(Arrays.asList("begin 4", "progress /word/document.xml 100", "end 4", "meta <!ENTITY e 'E'>",
				"DOCTYPE <!DOCTYPE w:doc SYSTEM 'x.dtd' [<!ENTITY e 'E'>]>", "commentc", "pi p d",
				"ns w=urn:w", "<w:doc urn:w false", "'x", "'E", "entity u", "'V", "CDATA <y>",
				"<w:b urn:w true", "</b true", "<c  false", "</c false", "</doc false", "/ns w"), events);
		// After parsing, the current element is the root, with an empty parent. Its text joins x,
		// E, V and the CDATA content in document order.
		assertEquals("doc urn:w w  xEV<y>", engine.getXElement() + " " + engine.getXNamespace() + " "
				+ engine.getXPrefix() + " " + engine.getXParent() + " " + engine.getXText());
		assertEquals(2, engine.getXChildren().size());
		XmlElement b = (XmlElement) engine.getXChildren().get(0);
		// getNamespaceUri takes a prefix, so passing the URI itself gives an empty string.
		assertEquals("urn:w ", b.getNamespaceUri("w") + " " + b.getNamespaceUri("urn:w"));
		XmlAttribute k = (XmlAttribute) engine.getXAttributes().get(0);
		assertEquals("k 1", k.getName() + " " + k.getValue());
		// The subtree is the root's source text, with entity references left as written.
		assertTrue(engine.getXSubTree().startsWith("<w:doc xmlns:w='urn:w' k='1'>x&e;"));
		assertTrue(engine.getXSubTree().endsWith("<c></c></w:doc>"));
		assertEquals("w", ((XMLNamespaceData) engine.getNamespaces().get(0)).getPrefix());

		engine.setXPath("/");
		assertEquals("doc", engine.getXElement());
		// The refused XPath leaves the position and the XPath unchanged at the root.
		refused(OfficedocEngine.ERR_XPATH, () -> engine.setXPath("/w:doc/w:b"));
		assertEquals("doc /", engine.getXElement() + " " + engine.getXPath());
	}

	@Test
	public void replacesPartAndKeepsOthers() throws Exception {
		open(zip("[Content_Types].xml", "<Types xmlns='http://schemas.openxmlformats.org/package/2006/content-types'/>", "x.xml", "<x/>"));
		File file = folder.newFile();
		Files.write(file.toPath(), docx("<a/>"));
		String path = file.getPath();
		engine.setPackagePath(path);
		// The path now points at the docx, and open is not called again, yet the custom property
		// is found. An empty namespace argument matches the property declared in cu.
		assertEquals("Apollo", engine.getPropertyValue("Project", ""));
		engine.setPartName("/word/document.xml");
		engine.setPartData("<b>new</b>".getBytes());
		events.clear();
		// document.xml is the fifth ZIP entry, so its events carry index 4.
		engine.replacePart();
		assertEquals(Arrays.asList("begin 4", "progress /word/document.xml 100", "end 4"), events.subList(0, 3));

		// A new engine on the same Officedoc reopens the file. It confirms the new part content
		// was written while the other six entries and the custom property survived.
		OfficedocEngine again = new OfficedocEngine(doc, doc);
		again.setPackagePath(path);
		again.open();
		again.setPartName("/word/document.xml");
		again.parsePart();
		assertEquals("b new", again.getXElement() + " " + again.getXText());
		assertEquals("Apollo", again.getPropertyValue("Project", ""));
		try (ZipFile z = new ZipFile(path)) {
			assertEquals(7, z.size());
			assertEquals("png", new String(z.getInputStream(z.getEntry("media/a.png")).readAllBytes()));
		}
	}

	/**
	 * fail() throws AssertionError, which is not a DecodeException, so it passes through the catch
	 * and fails the test.
	 */
	void refused(int code, Runnable action) {
		try {
			action.run();
			fail();
		} catch (DecodeException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void refusesBrokenInput() throws Exception {
		try {
			open("not a zip at all".getBytes());
			fail();
		} catch (DecodeException e) {
			// The error event reports the same code that open then throws.
			assertTrue(events.contains("error " + e.getCode()));
		}
		try {
			// A valid ZIP without a content types part is refused with ERR_PACKAGE.
			open(zip("a.xml", "<a/>"));
			fail();
		} catch (DecodeException e) {
			assertEquals(OfficedocEngine.ERR_PACKAGE, e.getCode());
		}
		engine.setPartName("/a.xml");
		refused(OfficedocEngine.ERR_PACKAGE, engine::extractPart);
		engine.setValidate(false);
		// With validation off, the same package opens, and its content type list is empty.
		engine.open();
		assertEquals(0, engine.getContentTypes().size());

		engine.setValidate(true);
		// The closing tag for a does not match the open b, so the XML is malformed.
		open(docx("<a><b>t</a>"));
		engine.setPartName("/missing.xml");
		refused(OfficedocEngine.ERR_PART, engine::extractPart);
		engine.setPartName("");
		// An empty part name is refused by replacePart with the same ERR_PART as a missing part.
		refused(OfficedocEngine.ERR_PART, engine::replacePart);
		engine.setPartName("/word/document.xml");
		refused(OfficedocEngine.ERR_XML, engine::parsePart);
		engine.setValidate(false);
		events.clear();
		// With validation off, the malformed part still parses. The error is only reported as an
		// event, the tree keeps a with its child b, and the subtree is the unchanged source.
		engine.parsePart();
		assertTrue(events.contains("error " + OfficedocEngine.ERR_XML));
		assertEquals("a b", engine.getXElement() + " " + ((XmlElement) engine.getXChildren().get(0)).getName());
		assertEquals("<a><b>t</a>", engine.getXSubTree());
	}
}
