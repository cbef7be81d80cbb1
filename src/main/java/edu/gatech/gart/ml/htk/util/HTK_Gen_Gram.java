package edu.gatech.gart.ml.htk.util;

import edu.gatech.gart.library.Library;
import edu.gatech.gart.library.Sample;
import edu.gatech.gart.library.Tag;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a utility class for creating grammar files. The grammar files
 * are written in Backus-Naur Form (BNF). In GART, this utility class is used to
 * create "gesture.gram" file. "gesture.gram" file contains labels for possible
 * classes that can be recognized by HTK in the same line.
 * 
 */
public class HTK_Gen_Gram {
	private Library lib = null;
	private String base = null;
	private String fName = null;
	private ArrayList<String> words = null;

	/**
	 * Constructs a HTK_Gen_Gram. A list of possible words (e.g., class name) is
	 * given so that a grammar file can be created.
	 * 
	 * @param words
	 *            List of possible words
	 * @param base
	 *            Folder name
	 * @param fName
	 *            File name
	 */
	public HTK_Gen_Gram(ArrayList<String> words, String base, String fName) {
		this.words = words;
		this.base = base;
		this.fName = fName;
	}

	/**
	 * Constructs a HTK_Gen_Gram for a library, whose label tags give the
	 * possible words through getWordList.
	 * 
	 * @param lib
	 *            Library of samples
	 * @param base
	 *            Folder name
	 * @param fName
	 *            File name
	 */
	public HTK_Gen_Gram(Library lib, String base, String fName) {
		this.lib = lib;
		this.base = base;
		this.fName = fName;
	}

	/**
	 * Returns the possible words.
	 * 
	 * @return List of possible words
	 */
	public ArrayList<String> getWords() {
		return words;
	}

	/**
	 * Create grammar file.
	 * 
	 * @throws IOException
	 */
	public void createGram() throws IOException {
		GART_FileWriter gf = new GART_FileWriter(base, fName);

		PrintWriter outFile = null;

		String head = "$gesture = ";

		outFile = gf.getPrintWriter();
		outFile.print(head);

		// Words are joined with " | " and the last one ends with ";"; e.g. [a, b] gives "$gesture
		// = a | b;". With an empty list the head and "($gesture)" share one line.
		for (int i = 0; i < words.size(); i++) {
			if (i == words.size() - 1)
				outFile.println(words.get(i) + ";");
			else
				outFile.print(words.get(i) + " | ");
		}
		// The main expression refers to the $gesture variable defined on the line above.
		outFile.println("($gesture)");
		
		outFile.close();
	}

	/**
	 * Returns the possible words from the label tags of the library samples.
	 * 
	 * @return List of possible words
	 */
	public ArrayList<String> getWordList() {
		// Collects the value of every tag whose group is "label", in sample order. Duplicates
		// across samples are kept, so the list can repeat a word.
		ArrayList<String> words = new ArrayList<String>();
		List<Sample> sams = lib.getSamples();

		for (int i = 0; i < sams.size(); i++) {
			Sample sam = sams.get(i);
			ArrayList<Tag> tags = sam.getTags();

			for (int j = 0; j < tags.size(); j++)
				if (tags.get(j).getGroup().equals("label"))
					words.add(tags.get(j).getValue());
		}
		return words;

	}

}
