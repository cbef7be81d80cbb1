package edu.gatech.gart.ml.htk.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * This class is a utility class for creating dictionary files. The dictionary
 * files describes a list of possible classes that can recognized. In GART, this
 * class is used to create <b>platform dictionary file</b> (<b>p_dict</b>)
 */
public class HTK_Gen_Dic {
	private String base = null;
	private String fName = null;
	private ArrayList<String> words = null;

	/**
	 * Constructs a HTK_Gen_Dic. A list of possible words (e.g., class name) is
	 * given so that a dictionary file can be created.
	 * 
	 * @param words
	 *            List of possible words
	 * @param base
	 *            Folder name
	 * @param fName
	 *            File name
	 */
	public HTK_Gen_Dic(ArrayList<String> words, String base, String fName) {
		this.words = words;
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
	 * Create dictionary file.
	 * 
	 * @throws IOException
	 */
	public void createDic() throws IOException {
		GART_FileWriter gf = new GART_FileWriter(base, fName);

		PrintWriter outFile = null;

		outFile = gf.getPrintWriter();

		// Each line maps a word to a model of the same name, separated by a tab; e.g. "wave" gives
		// "wave\twave". An empty list gives an empty file, and duplicates are written again.
		for (int i = 0; i < words.size(); i++) {
			outFile.print(words.get(i) + "\t");
			outFile.println(words.get(i));
		}
		// Closing flushes the buffered writer; without it the file may stay empty.
		outFile.close();

	}

}
