package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HResults tool.
 * 
 */
public class HTK_HResults extends HTK_Commands {

	/**
	 * HResults tool information.
	 * 
	 * HResults is the HTK performance analysis tool. It reads in a set of label
	 * files (typically output from HVite) and compares them with the
	 * corresponding reference transcription files.
	 * 
	 * @param opt1
	 *            Global options
	 * @param opt2
	 *            HMM list file
	 * @param opt3
	 *            Test file
	 * @param opt4
	 *            Filename with data files
	 * @param opt5
	 *            Label file
	 * 
	 */
	public HTK_HResults(String opt1, String opt2, String opt3, String opt4, String opt5) {

		/*
		 * Make HResults command and execute it
		 */
		command = "HResults" + space + opt1 + space + opt2 + space + opt3 + space + opt4 + space + opt5;
		// The five arguments are joined in order with single spaces; none is optional, so a null
		// appears as "null". The process runs and finishes inside the constructor.
		executor = new CommandExecutor(command);
	}

}
