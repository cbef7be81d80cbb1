package edu.gatech.gart.library;

import edu.gatech.gart.ml.htk.util.GART_FileWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Writes the files that HTK reads about a library.
 */
public class LibraryUtil {

	private Library lib = null;

	public LibraryUtil(Library lib) {
		this.lib = lib;
	}

	/**
	 * Writes the master label file: one entry per label tag with a valid range, named as the ext
	 * file that HTKTrain writes for it (LABEL_ID_START), labelling frames start to end.
	 * 
	 * @param folder
	 *            Folder name
	 * @param fileName
	 *            File name
	 * @param sampPeriod
	 *            Sample period, in 100ns units
	 * @throws IOException
	 */
	public void generateMLF(String folder, String fileName, int sampPeriod) throws IOException {
		PrintWriter outFile = new GART_FileWriter(folder, fileName).getPrintWriter();

		outFile.println("#!MLF!#");
		for (Sample sam : lib.getSamples()) {
			ArrayList<Tag> tags = sam.getTags();
			for (int j = 0; j < tags.size(); j++) {
				Tag tag = tags.get(j);
				int start = tag.getStart();
				int end = tag.getEnd();
				if (tag.getGroup().equals("label") && start <= end && start >= 0 && end >= 0) {
					outFile.println("\"*/" + tag.getValue() + "_" + sam.getId() + "_" + start + ".lab\"");
					outFile.println((long) start * sampPeriod + " " + (long) (end + 1) * sampPeriod + " "
							+ tag.getValue());
					outFile.println(".");
				}
			}
		}
		outFile.close();
	}
}
