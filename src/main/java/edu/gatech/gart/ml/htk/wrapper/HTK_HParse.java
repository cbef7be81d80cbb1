package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is for the HTKBook HParse tool.
 * 
 */
public class HTK_HParse extends HTK_Commands {

	/**
	 * HParse tool information.
	 * 
	 * The syntax is shown by the following scheme,
	 * 
	 * <pre>
	 * HParse input-file lattice-file
	 * </pre>
	 * 
	 * 
	 * @param options
	 *            HParse options
	 * @param loc_gramFile
	 *            Grammar file location
	 * @param loc_latFile
	 *            Lattice file location
	 */
	public HTK_HParse(String options, String loc_gramFile, String loc_latFile) {

		// A null options string is left out, so the command never contains the word "null". The
		// grammar file comes before the lattice file.
		if (options == null)
			command = "HParse" + space + loc_gramFile + space + loc_latFile;
		else
			command = "HParse" + space + options + space + loc_gramFile + space + loc_latFile;

		executor = new CommandExecutor(command);
	}
}
