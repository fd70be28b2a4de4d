/*
 * Runs a command-line round trip with one ZipEngine bound to a Zip component: it compresses
 * args[0] into args[1], scans and prints the entries, then extracts them into args[2], so all
 * three arguments are required. The listener is registered before compress so it receives the
 * progress and error events raised during all three steps.
 */
import PrinoLia.ZIPFileData;
import PrinoLia.ZipEngine;
import telrifen.*;

import java.util.Date;

// Zips the folder args[0] into the archive args[1], lists the archive and extracts it under args[2].
// The component's own action methods stay behind the licence check, so the example drives
// the component's engine, with the component raising the events.
public class ZipExample {

	public static void main(String[] args) throws Exception {
		Zip zip = new Zip();
		ZipEngine engine = new ZipEngine(zip, zip);
		zip.addZipEventListener(new DefaultZipEventListener() {
			public void progress(ZipProgressEvent e) {
				System.out.println("  " + e.filename + " (" + e.bytesProcessed + " bytes)");
			}

			public void error(ZipErrorEvent e) {
				System.out.println("  error " + e.errorCode + " " + e.description + ": " + e.filename);
			}
		});

		System.out.println("Compressing " + args[0] + " into " + args[1]);
		engine.setArchiveFile(args[1]);
		engine.includeFiles(args[0]);
		engine.compress();

		System.out.println("Contents of " + args[1]);
		engine.scan();
		for (Object o : engine.getFiles()) {
			ZIPFileData f = (ZIPFileData) o;
			// Prints decompressed size, compressed size, then date and time taken from the same
			// Date through %<tR, then the stored name.
			System.out.printf("%10d %10d  %tF %<tR  %s%n", f.getDecompressedSize(), f.getCompressedSize(),
					new Date(f.getCompressedDate()), f.getCompressedName());
		}

		System.out.println("Extracting into " + args[2]);
		engine.setExtractToPath(args[2]);
		engine.extractAll();
	}
}
