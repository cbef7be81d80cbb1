/*
 * Trains one HTK instance once for the whole class on 18 generated samples of three gestures, then
 * tests the training report and saved files, refusal of too small libraries, a failing tool,
 * recognition at once and from loaded options, and recognition in the background. Tests that need
 * their own project use fresh folders of tmp, while options, htk and report are shared by every
 * test.
 */
package edu.gatech.gart.ml.htk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.gatech.gart.library.Library;
import edu.gatech.gart.library.LibraryUtil;
import edu.gatech.gart.library.Sample;
import edu.gatech.gart.library.Tag;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Ext;
import edu.gatech.gart.ml.htk.util.HTK_Gen_HMM;
import edu.gatech.gart.ml.htk.wrapper.HTK_HInit;
import edu.gatech.gart.sensor.Result;
import edu.gatech.gart.sensor.ResultListener;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trains once on three gestures through the HTK tools on PATH (the stand-in in stubs/htk), then
 * recognises with the trained models.
 */
public class HTKTest {

	static final String[] GESTURES = { "left", "right", "up" };

	@ClassRule
	public static TemporaryFolder trained = new TemporaryFolder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static HTKOptions options;
	static HTK htk;
	static String report;

	/**
	 * A sample of gesture g: a path of frames of size 3 that is clearly apart from the other
	 * gestures, with a little noise.
	 */
	static Sample sample(int g, int id, int frames, Random noise) {
		// Frame t of gesture g has first value 3g + 0.3t, so over 10 frames gesture 0 spans about
		// 0 to 2.7, gesture 1 about 3 to 5.7 and gesture 2 about 6 to 8.7, each value with noise
		// of standard deviation 0.1.
		Sample sam = new Sample();
		sam.setId(id);
		Tag tag = new Tag();
		tag.putAttribute("label", GESTURES[g]);
		tag.putAttribute("start", "0");
		tag.putAttribute("end", (frames - 1) + "");
		// checkLabel reads start and end as they stand at the call, so it comes after all three
		// attributes; end is frames - 1, so the label covers every frame.
		tag.checkLabel();
		sam.addTag(tag);
		for (int t = 0; t < frames; t++)
			sam.addVector(new Number[] { 3 * g + 0.3 * t + 0.1 * noise.nextGaussian(),
					Math.sin(t + g) + 0.1 * noise.nextGaussian(), g - 0.2 * t + 0.1 * noise.nextGaussian() });
		return sam;
	}

	/**
	 * A library with counts[g] samples of gesture g.
	 */
	static Library library(int... counts) {
		// A fixed seed gives the same library on every run; library(6, 6, 6) numbers samples 1 to
		// 18 in gesture order, and s % 3 gives each gesture two samples each of 10, 11 and 12
		// frames.
		Random noise = new Random(3);
		Library lib = new Library();
		int id = 0;
		for (int g = 0; g < counts.length; g++)
			for (int s = 0; s < counts[g]; s++)
				lib.addSample(sample(g, ++id, 10 + s % 3, noise));
		return lib;
	}

	static HTKOptions options(File prjDir) {
		HTKOptions opt = new HTKOptions("gestures");
		opt.setPRJ_DIR(prjDir.getPath());
		// Must equal the three values per frame that sample writes; toolErrorStopsTraining sets 4
		// to make a tool fail.
		opt.setVectorSize(3);
		return opt;
	}

	@BeforeClass
	public static void train() throws Exception {
		options = options(trained.getRoot());
		htk = new HTK(options);
		report = htk.train(library(6, 6, 6), options);
	}

	private String train(HTKOptions opt, Library lib) throws Exception {
		return new HTK(opt).train(lib, opt);
	}

	private static String recognized(Result result) {
		// Checking the error first reports a failed recognition by its message; the word is the
		// first token of the first output line holding "==", as in "word  ==  [n frames] score",
		// and null when no line holds it.
		assertNull(result.getError());
		for (String line : result.getOutput().split("\n"))
			if (line.contains("=="))
				return line.split(" ")[0];
		return null;
	}

	@Test
	public void trainingReportsTheTestSamplesAndSavesTheModels() throws Exception {
		assertFalse(report.startsWith("HResults"));
		// N=6 test samples, all hit (H) and none substituted (S).
		assertTrue(report, report.contains("[H=6, S=0, N=6]"));

		HTKOptions saved = HTKOptions.load(new File(trained.getRoot(), "gestures.xml").getPath());
		assertEquals(3, saved.getCommands().size());
		assertTrue(saved.getCommands().containsAll(Arrays.asList(GESTURES)));
		assertTrue(saved.getNewMacro().contains("~h \"up\""));
		assertTrue(new File(trained.getRoot(), "gart.log").exists());

		List<String> workspace = Arrays.asList(new File(options.getWorkspace()).list());
		assertTrue(workspace.containsAll(Arrays.asList("commands", "dict", "grammar", "newMacros", "word.lattice")));
		assertFalse(workspace.contains("models") || workspace.contains("ext"));
	}

	@Test
	public void trainingRefusesTooFewGesturesOrSamples() throws Exception {
		assertEquals("The number of gesture should be more than two",
				train(options(tmp.newFolder()), library(6)));
		assertEquals("up should have more than 5 samples", train(options(tmp.newFolder()), library(6, 6, 4)));

		// A gesture whose only label tag has a reversed range has no usable sample.
		Library lib = library(6, 6);
		Sample backwards = sample(2, 50, 10, new Random(4));
		// putAttribute overwrites start and end in the map, and only the second checkLabel makes
		// the tag read 9 and 2; the group stays "label" because checkLabel sets it again.
		backwards.getTags().get(0).putAttribute("start", "9");
		backwards.getTags().get(0).putAttribute("end", "2");
		backwards.getTags().get(0).checkLabel();
		lib.addSample(backwards);
		assertEquals("up should have more than 5 samples", train(options(tmp.newFolder()), lib));
	}

	@Test
	public void hInitRunsHInitWithTheScriptFileAsItsOwnArgument() throws Exception {
		String ws = tmp.newFolder().getPath();
		Library lib = library(5);
		new LibraryUtil(lib).generateMLF(ws, "labels.mlf", options.getSampPeriod());
		new HTK_Gen_HMM(ws).createHMM(options.getNum_state(), 3, options.getSkip());
		// Builds by hand what HInit reads: a label file, a prototype model, one ext file per
		// sample named left_<id>_0 to match the entry generateMLF writes for a label starting at
		// frame 0, and a script listing them.
		PrintWriter script = new PrintWriter(ws + "/training-extfiles");
		for (Sample sam : lib.getSamples()) {
			new HTK_Gen_Ext(options.getSampPeriod(), options.getSampSize(), options.getParmKind(), 3, sam)
					.CreateExtFile(ws, "left_" + sam.getId() + "_0");
			script.println(ws + "/left_" + sam.getId() + "_0.ext");
		}
		script.close();

		HTK_HInit hInit = new HTK_HInit("-A -l left -I", ws + "/labels.mlf", "-M", ws, "-o left",
				ws + "/" + options.getHMMFName(), "-S", ws + "/training-extfiles");

		// -A makes the tool print its command line headed by the tool name, so output starting
		// "HInit " shows -A reached the tool as an option of its own.
		assertEquals("", hInit.getErrorOutput());
		assertTrue(hInit.getOutput().startsWith("HInit "));
	}

	@Test
	public void toolErrorStopsTraining() throws Exception {
		HTKOptions opt = options(tmp.newFolder());
		opt.setVectorSize(4);

		assertTrue(train(opt, library(6, 6, 6)).startsWith("(HTKInitialize)HCompV error: HCompV: ERROR"));
	}

	@Test
	public void recognizeNamesTheGesture() {
		assertEquals("right", recognized(htk.recognize(sample(1, 100, 11, new Random(5)))));
	}

	@Test
	public void tooShortSampleIsNotClassified() {
		Result result = htk.recognize(sample(0, 101, 3, new Random(5)));

		assertEquals("Gesture could not be classified.  Maybe sample is too short?", result.getError());
	}

	@Test
	public void loadedOptionsRecognizeWithoutTraining() throws Exception {
		HTK loaded = new HTK(HTKOptions.load(new File(trained.getRoot(), "gestures.xml").getPath()));

		assertEquals("up", recognized(loaded.recognize(sample(2, 102, 12, new Random(6)))));
	}

	@Test
	public void backgroundResultsReachListenersUntilRemoved() throws Exception {
		// One queue per listener keeps their results apart; polling with a 60-second limit fails
		// the test instead of hanging when a result never comes.
		LinkedBlockingQueue<Result> first = new LinkedBlockingQueue<Result>();
		LinkedBlockingQueue<Result> second = new LinkedBlockingQueue<Result>();
		ResultListener removed = first::add;
		htk.addResultListener(removed);
		htk.addResultListener(second::add);
		// A daemon thread does not keep the JVM running after the tests; a Thread can be started
		// only once, so no other test may start the shared htk.
		htk.setDaemon(true);
		htk.start();

		htk.receiveSample(sample(0, 103, 10, new Random(7)));
		htk.receiveSample(sample(2, 104, 10, new Random(8)));
		Result result = first.poll(60, TimeUnit.SECONDS);
		assertEquals("left", recognized(result));
		assertEquals(HTK.class.getName(), result.getSender());
		assertEquals("up", recognized(first.poll(60, TimeUnit.SECONDS)));
		assertEquals("left", recognized(second.poll(60, TimeUnit.SECONDS)));
		assertEquals("up", recognized(second.poll(60, TimeUnit.SECONDS)));

		// Remove only once the thread waits for samples, not while it calls the listeners.
		while (htk.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		htk.removeResultListener(removed);
		htk.receiveSample(sample(1, 105, 10, new Random(9)));
		assertEquals("right", recognized(second.poll(60, TimeUnit.SECONDS)));
		assertTrue(first.isEmpty());
	}

	@Test
	public void sampleArrivingBeforeTheWaitIsRecognized() throws Exception {
		LinkedBlockingQueue<Result> results = new LinkedBlockingQueue<Result>();
		// hasSample delivers one sample from inside the check, after it has found none and before
		// the thread waits, and arrived limits this to once; the test expects that sample to be
		// recognised anyway.
		HTK racing = new HTK(options) {
			boolean arrived = false;

			// The sample arrives after the check has found none, before the thread waits.
			@Override
			public boolean hasSample() {
				boolean has = super.hasSample();
				if (!has && !arrived) {
					arrived = true;
					receiveSample(sample(1, 106, 10, new Random(10)));
				}
				return has;
			}
		};
		racing.addResultListener(results::add);
		racing.setDaemon(true);
		racing.start();

		assertEquals("right", recognized(results.poll(60, TimeUnit.SECONDS)));
	}

	@Test
	public void workspaceNeedsCommandsAndIsCleaned() throws Exception {
		// Fresh options have no commands from training, so generateFiles is expected to fail on
		// the dictionary, while clean must still return true.
		HTK fresh = new HTK(options(tmp.newFolder()));

		assertTrue(fresh.generateFiles().getError().contains("Could not create dictionary"));
		assertTrue(fresh.clean());
		assertFalse(new File(tmp.getRoot(), "gart_workspace").exists());
	}
}
