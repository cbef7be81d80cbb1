/*
 * Checks that an XML library file loads into Library, Sample, Tag and Vector objects, and that the
 * grammar word list and master label file made from it hold the expected entries. Each test calls
 * load, which writes the same two-sample file into its own temporary folder, so tests share no
 * files.
 */
package edu.gatech.gart.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.gatech.gart.ml.htk.util.HTK_Gen_Gram;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XML2LibTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Library load() throws Exception {
		// Sample 1 carries a "wave" label over frames 0 to 1; sample 7 carries a "push" label with
		// a start but no end, so its end stays -1 after Tag.checkLabel.
		Files.writeString(new File(tmp.getRoot(), "lib1.xml").toPath(), "<library name=\"demo\">\n"
				+ "  <tag user=\"tester\"/>\n"
				+ "  <samples>\n"
				+ "    <sample id=\"1\">\n"
				+ "      <tag label=\"wave\" start=\"0\" end=\"1\"/>\n"
				+ "      <fvectors><v>0.1 0.2 0.3\n0.4 0.5 0.6</v></fvectors>\n"
				+ "    </sample>\n"
				+ "    <sample id=\"7\">\n"
				+ "      <tag label=\"push\" start=\"1\"/>\n"
				+ "      <fvectors><v>1 2.5\n3 4</v></fvectors>\n"
				+ "    </sample>\n"
				+ "  </samples>\n"
				+ "</library>\n");
		return new XML2Lib(tmp.getRoot().getPath(), "lib1.xml").getLibrary();
	}

	/**
	 * Converting each Number to float lets the check hold for any Number type the loader stores;
	 * the arrays are then compared with a delta of 0.
	 */
	private static float[] values(Vector<Number> v) {
		float[] f = new float[v.length()];
		for (int i = 0; i < f.length; i++)
			f[i] = v.get(i).floatValue();
		return f;
	}

	@Test
	public void loadsNameTagsSamplesLabelsAndVectors() throws Exception {
		Library lib = load();

		assertEquals("demo", lib.getName());
		// Tag.putAttribute makes the first attribute the group and value, so user="tester" gives
		// group "user" and value "tester".
		assertEquals("user", lib.getTags().get(0).getGroup());
		assertEquals("tester", lib.getTags().get(0).getValue());

		List<Sample> samples = lib.getSamples();
		assertEquals(2, samples.size());
		Sample first = samples.get(0);
		assertEquals(1, first.getId());
		Tag label = first.getTags().get(0);
		assertEquals("label", label.getGroup());
		assertEquals("wave", label.getValue());
		assertEquals(0, label.getStart());
		assertEquals(1, label.getEnd());
		assertEquals(2, first.size());
		assertArrayEquals(new float[] { 0.4f, 0.5f, 0.6f }, values(first.get(1)), 0f);

		Sample second = samples.get(1);
		assertEquals(7, second.getId());
		assertEquals(-1, second.getTags().get(0).getEnd());
		assertArrayEquals(new float[] { 1f, 2.5f }, values(second.get(0)), 0f);
	}

	@Test(expected = Exception.class)
	public void missingFileThrows() throws Exception {
		new XML2Lib(new File(tmp.getRoot(), "none.xml").getPath()).getLibrary();
	}

	@Test
	public void wordListGivesEveryLabelInSampleOrder() throws Exception {
		HTK_Gen_Gram gram = new HTK_Gen_Gram(load(), tmp.getRoot().getPath(), "grammar");

		assertEquals(Arrays.asList("wave", "push"), gram.getWordList());
	}

	@Test
	public void labelFileHoldsOnlyLabelsWithBothBounds() throws Exception {
		new LibraryUtil(load()).generateMLF(tmp.getRoot().getPath(), "labels.mlf", 2000);

		// With period 2000, wave's frames 0 to 1 give 0 and (1 + 1) * 2000 = 4000; push is left
		// out because its end of -1 fails the range check in generateMLF.
		assertEquals(Arrays.asList("#!MLF!#", "\"*/wave_1_0.lab\"", "0 4000 wave", "."),
				Files.readAllLines(new File(tmp.getRoot(), "labels.mlf").toPath()));
	}
}
