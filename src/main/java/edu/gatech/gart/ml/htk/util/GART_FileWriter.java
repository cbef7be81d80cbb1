package edu.gatech.gart.ml.htk.util;

import edu.gatech.gart.ml.htk.HTKOptions;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class is a utility class for writing files. Most* of the classes in this
 * package use this method to write into files.
 * 
 */
public class GART_FileWriter {

	private FileWriter fw = null;
	private BufferedWriter bw = null;
	private PrintWriter outFile = null;
	private String base, fName;
	private String sp = HTKOptions.sp;

	/**
	 * Constructor: creates a GART_FileWriter. Base and fName will be concatenated to
	 * create a file name.
	 * 
	 * @param base
	 *            Folder name
	 * @param fName
	 *            File name
	 */
	public GART_FileWriter(String base, String fName) {
		this.base = base;
		this.fName = fName;
	}

	/**
	 * Create an empty file and prepare a PrintWriter for modifying the file.
	 * 
	 * @return PrintWriter for modifying the file
	 * @throws IOException
	 */
	public PrintWriter getPrintWriter() throws IOException {

		// The path is base, the HTKOptions separator, then fName. FileWriter creates the file or
		// truncates an existing one, so each call starts from an empty file.
		fw = new FileWriter(base + sp + fName);
		bw = new BufferedWriter(fw);
		// Each call replaces the stored writers. The caller owns the returned PrintWriter and must
		// close it to flush the buffer into the file.
		outFile = new PrintWriter(bw);

		return outFile;
	}
}
