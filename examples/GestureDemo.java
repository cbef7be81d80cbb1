/*
 * The README's example, playing the caller and the sensor: it loads a sample library, trains the
 * gesture models, recognises one sample at once and two more in the background, and exits.
 * Run from the project folder after the build, with the HTK tools (or stubs/htk/bin) on PATH:
 *   java -cp target/classes examples/GestureDemo.java examples/gestures.xml
 */
import edu.gatech.gart.library.Library;
import edu.gatech.gart.library.XML2Lib;
import edu.gatech.gart.ml.htk.HTK;
import edu.gatech.gart.ml.htk.HTKOptions;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class GestureDemo {

	public static void main(String[] args) throws Exception {
		Library lib = new XML2Lib(args[0]).getLibrary();

		File prjDir = new File("target", "gart-demo");
		prjDir.mkdirs();
		HTKOptions options = new HTKOptions("demo");
		options.setPRJ_DIR(prjDir.getPath());
		options.setVectorSize(lib.getSamples().get(0).get(0).length());

		HTK htk = new HTK(options);
		System.out.println(htk.train(lib, options));

		System.out.println("At once:\n" + htk.recognize(lib.getSamples().get(0)).getOutput());

		CountDownLatch received = new CountDownLatch(2);
		htk.addResultListener(result -> {
			System.out.println("In the background, from " + result.getSender() + ":\n" + result.getOutput());
			received.countDown();
		});
		htk.setDaemon(true);
		htk.start();
		htk.receiveSample(lib.getSamples().get(8));
		htk.receiveSample(lib.getSamples().get(15));
		received.await();

		htk.clean();
	}
}
