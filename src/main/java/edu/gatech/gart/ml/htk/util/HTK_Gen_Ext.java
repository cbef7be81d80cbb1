package edu.gatech.gart.ml.htk.util;

import edu.gatech.gart.library.Sample;
import edu.gatech.gart.library.Vector;
import edu.gatech.gart.ml.htk.HTKOptions;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is a utility class for writing ".ext" files. This class provides
 * a method to create the ext file.
 * 
 */
public class HTK_Gen_Ext {

	private int n_samples;
	private int sampPeriod;
	private int sampSize;
	private int parmKind;
	private int sizeOfVec;
	private String sp = HTKOptions.sp;
	private Sample sample;
	private DataOutputStream dos;

	/**
	 * Constructs a HTK_Gen_Ext. Some information is required to write into
	 * ".ext" file. (PARAMETER FACTOR IS NOT YET CONSIDERED!)
	 * 
	 * @param sampPeriod
	 *            Sample periods
	 * @param sampSize
	 *            Number of bytes in a single sample
	 * @param parmKind
	 *            User defined
	 * @param sizeOfVec
	 *            The length of vectors to be processed by HTK
	 * @param sample
	 *            A sample from GART
	 */
	public HTK_Gen_Ext(int sampPeriod, int sampSize, int parmKind, int sizeOfVec, Sample sample) {
		// The count is taken once here, so later changes to the sample's size are not reflected in
		// the header.
		this.n_samples = sample.size();
		this.sampPeriod = sampPeriod;
		this.sampSize = sampSize;
		this.parmKind = parmKind;
		this.sizeOfVec = sizeOfVec;
		this.sample = sample;
	}

	/**
	 * Write the requested information into the ".ext" file.
	 * 
	 * @param dir
	 *            Folder name
	 * @param fileName
	 *            File name
	 * @throws IOException
	 */
	public void CreateExtFile(String dir, String fileName) throws IOException {

		// Writes to dir + separator + fileName + ".ext", overwriting any existing file.
		this.dos = new DataOutputStream(new FileOutputStream(dir + sp + fileName + ".ext"));

		// The header is two 4-byte big-endian ints followed by two 2-byte values, 12 bytes in all,
		// before any vector data.
		dos.writeInt(n_samples);
		dos.writeInt(sampPeriod);
		// writeChar keeps only the low 16 bits, so a product above 65535 wraps; e.g. 4 bytes times
		// 3 values gives 12.
		dos.writeChar(sampSize * sizeOfVec);
		dos.writeChar(parmKind);

		// Each element is written as a 4-byte big-endian float. The vector's own length is used,
		// not sizeOfVec, so the two must agree for the data to match the header.
		for (Vector<Number> v : sample) {
			for (int i = 0; i < v.length(); i++)
				dos.writeFloat(v.get(i).floatValue());
		}

		dos.close();
	}
}
