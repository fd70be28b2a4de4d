package PrinoLia;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import telrifen.*;

public class SingleFileEngineTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final List<String> events = new ArrayList<>();

	private boolean skip, keep, ignore, abort;

	private String rename;

	private bs engine;

	private bs gzipEngine() throws Exception {
		Gzip gzip = new Gzip();
		gzip.addGzipEventListener(new DefaultGzipEventListener() {
			public void beginFile(GzipBeginFileEvent e) {
				events.add("begin" + e.index);
				e.skip = skip;
			}

			public void endFile(GzipEndFileEvent e) {
				events.add("end" + e.index);
			}

			public void progress(GzipProgressEvent e) {
				events.add("progress" + e.percentProcessed);
				if (abort)
					engine.k();
			}

			public void overwrite(GzipOverwriteEvent e) {
				events.add("overwrite");
				e.overwrite = !keep;
				if (rename != null)
					e.filename = rename;
			}

			public void error(GzipErrorEvent e) {
				events.add("error" + e.errorCode);
				e.ignore = ignore;
			}
		});
		return engine = new bs(gzip, gzip);
	}

	private static byte[] text(int size, int symbols) {
		Random random = new Random(size);
		byte data[] = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) ('a' + random.nextInt(symbols));
		return data;
	}

	private String path(String name) {
		return new File(dir.getRoot(), name).getPath();
	}

	private String file(String name, byte data[]) throws IOException {
		return Files.write(new File(dir.getRoot(), name).toPath(), data).toString();
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(name).toPath());
	}

	private static byte[] gzip(byte data[]) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		}
		return out.toByteArray();
	}

	@Test
	public void gzipCompressesWithNameAndDateAndReadsMembersOneByOne() throws Exception {
		bs engine = gzipEngine();
		byte first[] = text(150000, 4), second[] = "second".getBytes();
		String source = file("notes.txt", first);
		new File(source).setLastModified(1500000000000L);
		engine.b(source);
		engine.c(path("notes.gz"));
		engine.g();
		assertTrue(new File(path("notes.gz")).length() < first.length / 3);
		assertEquals(Arrays.asList("begin0", "progress43", "progress87", "progress100", "end0"), events);
		assertArrayEquals(first, new GZIPInputStream(new FileInputStream(path("notes.gz"))).readAllBytes());
		engine.j();
		assertEquals("notes.txt", engine.a());
		assertEquals(1500000000000L, engine.f());

		engine.c(file("two.gz", gzip(first)));
		engine.b(file("second.txt", second));
		engine.a("");
		engine.l();
		assertArrayEquals((new String(first) + "second").getBytes(), new GZIPInputStream(new FileInputStream(path("two.gz"))).readAllBytes());
		engine.b("");
		engine.d(path("out"));
		engine.j();
		assertEquals("", engine.a());
		engine.i();
		assertTrue(engine.d());
		engine.j();
		assertEquals("second.txt", engine.a());
		engine.i();
		assertFalse(engine.d());
		assertArrayEquals(first, read(path("out/two")));
		assertArrayEquals(second, read(path("out/second.txt")));

		engine.b(path("all"));
		engine.h();
		assertArrayEquals((new String(first) + "second").getBytes(), read(path("all")));
	}

	@Test
	public void lzcAndZcompressWriteTheUnixCompressFormat() throws Exception {
		byte data[] = text(600000, 16);
		bs engine = gzipEngine();
		engine.a(1);
		engine.b(file("data", data));
		engine.c(path("data.Z"));
		engine.g();
		assertArrayEquals(data, new ZCompressorInputStream(new FileInputStream(path("data.Z"))).readAllBytes());
		try {
			engine.l();
			fail();
		} catch (DecodeException e) {
			assertEquals(101, e.getCode());
		}

		Zcompress z = new Zcompress();
		ZcompressEngine zEngine = new ZcompressEngine(z, z);
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		zEngine.setFileInputStream(new ByteArrayInputStream(data));
		zEngine.setArchiveOutputStream(archive);
		zEngine.compress();
		assertArrayEquals(read(path("data.Z")), archive.toByteArray());
		zEngine.setArchiveInputStream(new ByteArrayInputStream(archive.toByteArray()));
		zEngine.setFileDecompressedName(path("z.out"));
		zEngine.extract();
		assertArrayEquals(data, read(path("z.out")));
		engine.c(path("data.Z"));
		engine.b(path("gz.out"));
		engine.i();
		assertArrayEquals(data, read(path("gz.out")));
	}

	@Test
	public void bzip2MembersAreConcatenatedStreams() throws Exception {
		Bzip2 bzip2 = new Bzip2();
		int ends[] = {0};
		bzip2.addBzip2EventListener(new DefaultBzip2EventListener() {
			public void endFile(Bzip2EndFileEvent e) {
				ends[0]++;
			}
		});
		Bzip2Engine engine = new Bzip2Engine(bzip2, bzip2);
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		for (String text : new String[] {"one ", "two"})
			try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(archive)) {
				out.write(text.getBytes());
			}
		engine.setArchiveInputStream(new ByteArrayInputStream(archive.toByteArray()));
		engine.setFileDecompressedName(path("one"));
		engine.extract();
		assertTrue(engine.isHasMoreData());
		engine.setFileDecompressedName(path("two"));
		engine.extract();
		assertFalse(engine.isHasMoreData());
		assertEquals("one ", new String(read(path("one"))));
		assertEquals("two", new String(read(path("two"))));
		engine.setFileDecompressedName(path("both"));
		engine.extractAll();
		assertEquals("one two", new String(read(path("both"))));
		assertEquals(4, ends[0]);

		engine.setFileInputStream(new ByteArrayInputStream("three".getBytes()));
		engine.setArchiveOutputStream(archive);
		engine.compress();
		assertEquals("one twothree", new String(new BZip2CompressorInputStream(new ByteArrayInputStream(archive.toByteArray()), true).readAllBytes()));
	}

	@Test
	public void listenersSkipKeepRenameIgnoreAndAbort() throws Exception {
		bs engine = gzipEngine();
		byte big[] = text(200000, 4);
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		two.write(gzip("first".getBytes()));
		two.write(gzip(big));
		engine.c(file("two.gz", two.toByteArray()));
		String target = file("out", "old".getBytes());
		engine.b(target);
		skip = true;
		engine.i();
		assertTrue(engine.d());
		skip = false;
		keep = true;
		engine.i();
		assertFalse(engine.d());
		assertEquals("old", new String(read(target)));
		keep = false;
		rename = path("renamed");
		engine.i();
		assertEquals("first", new String(read(rename)));
		assertEquals(Arrays.asList("begin0", "begin1", "overwrite", "begin0", "overwrite", "progress100", "end0"), events);

		events.clear();
		abort = true;
		engine.b(file("big", "old".getBytes()));
		engine.i();
		assertEquals(Arrays.asList("begin1", "overwrite", "progress32"), events);
		assertEquals("old", new String(read(path("big"))));

		engine.c(file("bad.gz", Arrays.copyOf(gzip(big), 1000)));
		try {
			engine.i();
			fail();
		} catch (DecodeException e) {
			assertEquals(130, e.getCode());
		}
		ignore = true;
		engine.j();
		engine.i();
		assertFalse(engine.d());
		assertEquals(Arrays.asList("begin1", "overwrite", "progress32", "begin0", "error130", "begin0", "error130"), events);
		engine.b(path("big"));
		engine.c(rename);
		engine.g();
		assertEquals("first", new String(read(rename)));

		abort = false;
		events.clear();
		engine.c(path("two.gz"));
		engine.b(target);
		engine.h();
		assertEquals("first" + new String(big), new String(read(rename)));
		assertEquals(1, Collections.frequency(events, "overwrite"));
	}
}
