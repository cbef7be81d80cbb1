package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HERest tool.
 * 
 */
public class HTK_HERest extends HTK_Commands {

	/**
	 * HERest tool information.
	 * 
	 * HERest performs a single re-estimation of the parameters in a set of HMMs
	 * using an embedded training version of the Baum-Welch algorithm. Training
	 * data consists of one or more utterances and each HMM has the same
	 * structure as the corresponding pronunciation network.
	 * 
	 * @param options
	 *            HERest options
	 * @param hmmList
	 *            HMM list file
	 * @param trainFiles
	 *            The data files with feature vectors
	 */
	public HTK_HERest(String options, String hmmList, String trainFiles) {
		/*
		 * Make HERest command and execute it
		 */
		if (options == null)
			command = "HERest" + space + hmmList + space + trainFiles;
		else
			command = "HERest" + space + options + space + hmmList + space + trainFiles;

		// A null options string is left out rather than written as "null"; the other arguments are
		// not checked. The process runs and completes during construction.
		executor = new CommandExecutor(command);
	}

}
