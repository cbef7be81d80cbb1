package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HInit tool.
 * 
 */
public class HTK_HInit extends HTK_Commands {

	/**
	 * HInit tool information.
	 * 
	 * HInit estimates HMM parameters given a set of training examples of a
	 * single subword unit. Speech data files containing the training examples
	 * are specified in a script file and each file may optionally have a label
	 * file.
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
	 *            Data files
	 * @param opt6
	 *            HMM list file
	 * @param opt7
	 *            Data files
	 * @param opt8
	 *            HMM list file
	 */
	public HTK_HInit(String opt1, String opt2, String opt3, String opt4, String opt5, String opt6, String opt7,
			String opt8) {
		/*
		 * Make HInit command and execute it
		 */
		command = "HInit" + space + opt1 + space + opt2 + space + opt3 + space + opt4 + space + opt5 + space + opt6
				+ space + opt7 + space + opt8;
		// The tool runs during construction and blocks until the process exits. Its outputs are
		// then read through the inherited getters.
		executor = new CommandExecutor(command);
	}
}
