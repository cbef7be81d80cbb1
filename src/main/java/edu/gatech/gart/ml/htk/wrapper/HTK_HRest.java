package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HRest tool.
 * 
 */
public class HTK_HRest extends HTK_Commands {

	/**
	 * HRest tool information.
	 * 
	 * HRest is used to automatically generate the initial estimates of HMMs for
	 * isolated word recognition. If time alignment labels are supplied in the
	 * script file, the boundaries of the given segments are used directly.
	 * 
	 * @param opt1
	 *            Global options
	 * @param opt2
	 *            HMM list file
	 * @param opt4
	 *            Inverse covariance floor factor
	 * @param opt5
	 *            HMM list file
	 * @param opt6
	 *            HMM list file
	 * @param opt7
	 *            HMM list file
	 */
	public HTK_HRest(String opt1, String opt2, String opt3, String opt4, String opt5, String opt6, String opt7) {

		/*
		 * Make HRest command and execute it
		 */
		command = "HRest" + space + opt1 + space + opt2 + space + opt3 + space + opt4 + space + opt5 + space + opt6
				+ space + opt7;
		// All seven arguments are joined in order with single spaces, opt3 included, and none is
		// optional. A null appears as "null". Construction blocks until HRest exits.
		executor = new CommandExecutor(command);
	}
}
