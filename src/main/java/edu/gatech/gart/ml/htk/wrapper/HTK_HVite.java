package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HVite tool.
 * 
 */
public class HTK_HVite extends HTK_Commands {

	/**
	 * HVite tool information.
	 * 
	 * HVite -A -D -S testf -T 1 -C $conf -w wdnet -p 0.0 -s 5.0 dict
	 * hmmlist data files
	 * 
	 * @param options
	 *            HVite options
	 * @param dictFile
	 *            Dictionary file
	 * @param hmmList
	 *            HMM list file
	 * @param testFiles
	 *            Test files
	 * 
	 */
	public HTK_HVite(String options, String dictFile, String hmmList, String testFiles) {

		/*
		 * Make HVite command and execute it
		 */
		if (options == null)
			command = "HVite" + space + dictFile + space + hmmList + space + testFiles;
		else
			command = "HVite" + space + options + space + dictFile + space + hmmList + space + testFiles;
			
		// Null options are left out. The order is dictionary, HMM list, then test files, as in the
		// example above. The constructor waits for HVite to exit.
		executor = new CommandExecutor(command);
	}

}
