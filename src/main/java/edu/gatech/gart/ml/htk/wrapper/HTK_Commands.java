package edu.gatech.gart.ml.htk.wrapper;

/**
 * This class is the super class for all of the classes that handles the HTK
 * commands. In this class, error and console outputs are available, not
 * directly.
 * 
 */
public class HTK_Commands {
	/**
	 * Subclasses assign this in their constructors; the getters use it without a null check.
	 */
	protected CommandExecutor executor;
	protected String command = null;
	/**
	 * Placed between command parts; no quoting is added around any part.
	 */
	public String space = " ";

	/**
	 * Returns the console output after execution of HTK command
	 * 
	 * @return Console output
	 */
	public String getOutput() {
		return executor.getOutput();
	}

	/**
	 * Returns the error output after execution of HTK command
	 * 
	 * @return Error output
	 */
	public String getErrorOutput() {
		return executor.getErrorOutput();
	}
}
