package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HCompV tool.
 * 
 */
public class HTK_HCompV extends HTK_Commands {

	/**
	 * HCompV tool information.
	 * 
	 * HCompV will compute the global mean and covariance of the given speech or
	 * vector files. Optionally, no estimation will be made and it could be used
	 * for initial estimates of HMM parameters.
	 * 
	 * @param opt1
	 *            HMM list file
	 * @param opt2
	 *            Inverse covariance floor factor
	 * @param opt3
	 *            Global option file
	 * @param opt4
	 *            HMM list file
	 * @param opt5
	 *            Global option file
	 * @param opt6
	 *            Template filename
	 * @param opt7
	 *            Data files
	 */
	public HTK_HCompV(String opt1, String opt2, String opt3, String opt4, String opt5, String opt6, String opt7) {
		/*
		 * Make HCompV command and execute it
		 */
		command = "HCompV" + space + opt1 + space + opt2 + space + opt3 + space + opt4 + space + opt5 + space + opt6
				+ space + opt7;
		// The seven options are joined in order with single spaces. A null becomes the text
		// "null", and an empty string leaves a double space. The tool runs and finishes inside the
		// constructor.
		executor = new CommandExecutor(command);
	}
}
