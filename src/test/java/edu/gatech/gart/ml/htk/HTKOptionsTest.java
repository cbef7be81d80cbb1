/*
 * Saves HTKOptions with every field set, loads them back and compares each field, then checks that
 * save without a path writes back to the file the options were loaded from.
 */
package edu.gatech.gart.ml.htk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTKOptionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedOptionsLoadBackAndSaveToTheirOwnFile() throws Exception {
		HTKOptions opt = new HTKOptions("opts");
		opt.setPRJ_DIR(tmp.getRoot().getPath());
		opt.setLibraryPath("libs");
		opt.setSampPeriod(100);
		opt.setSampSize(8);
		opt.setParmKind(6);
		opt.setVectorSize(3);
		opt.setNum_state(5);
		opt.setSkip(1);
		opt.setCommands(new ArrayList<String>(Arrays.asList("wave", "push")));
		// The macro holds quotes and line breaks and must come back character for character.
		opt.setNewMacro("~h \"wave\"\n<BeginHMM>\n<EndHMM>\n");
		String path = new File(tmp.getRoot(), "opts.xml").getPath();
		opt.save(path);

		HTKOptions back = HTKOptions.load(path);

		// The file is opts.xml, so "opts" is expected both as the given name and as the file name
		// less ".xml".
		assertEquals("opts", back.getName());
		assertEquals(tmp.getRoot().getPath(), back.getPRJ_DIR());
		assertEquals("libs", back.getLibraryPath());
		assertEquals(100, back.getSampPeriod());
		assertEquals(8, back.getSampSize());
		assertEquals(6, back.getParmKind());
		assertEquals(3, back.getVectorSize());
		assertEquals(5, back.getNum_state());
		assertEquals(1, back.getSkip());
		assertEquals(Arrays.asList("wave", "push"), back.getCommands());
		assertEquals(opt.getNewMacro(), back.getNewMacro());

		back.setSkip(2);
		// Only a reload showing skip 2 proves that this save wrote to opts.xml.
		back.save();
		assertEquals(2, HTKOptions.load(path).getSkip());
	}
}
