package edu.gatech.gart.ml.htk.wrapper;

import edu.gatech.gart.ml.htk.HTKOptions;

import java.io.IOException;

/**
 * This class executes commands in HTK class. All of the HTK command classes
 * have an instance of CommandExecutor for command execution. A separate
 * process will be started for the command execution.
 * 
 */
public class CommandExecutor {

	static final boolean DEBUG = false;

	// Console output
	private String output = null;
	// Error output
	private String errorOutput = null;

	/**
	 * Constructs a CommandExecutor instance with a command. The command will be
	 * immediately executed in the constructor and the console and error outputs
	 * will be saved.
	 * 
	 * @param command
	 *            Command to be used
	 */
	public CommandExecutor(String command) {

		// The command runs synchronously, so constructing this object blocks until the process
		// exits.
		HTKOptions.appendLog("Execute: " + command);

		// Execute command
		exec_Command(command);

	}

	/**
	 * Execute the given command
	 * 
	 * @param command
	 *            Given command
	 */
	public void exec_Command(String command) {

		// Create run time instance
		Runtime rt = Runtime.getRuntime();

		// Runtime.exec(String) splits the command on whitespace without shell quoting, so an
		// argument containing spaces becomes several arguments.
		try {
			// Run command
			Process proc = rt.exec(command);

			// Create gobbler thread objects
			HTK_StreamGobbler errorGobbler = new HTK_StreamGobbler(proc.getErrorStream());
			// Both streams are drained on their own threads while waiting. Otherwise the child can
			// block on a full pipe and waitFor never returns.
			HTK_StreamGobbler outGobbler = new HTK_StreamGobbler(proc.getInputStream());

			// Starts gobblers
			errorGobbler.start();
			outGobbler.start();

			int exitVal = proc.waitFor();
			// A nonzero exit value is only logged. Callers see failure through the error output,
			// never through an exception.
			HTKOptions.appendLog("(CommandExecutor) Exit Value: " + exitVal);

			// Wait until the gobblers have read all output
			errorGobbler.join();
			// Joining after waitFor ensures the gobblers have finished reading before their output
			// is taken.
			outGobbler.join();

			// Get outputs in string type
			this.errorOutput = errorGobbler.getOutput();
			// Only the error output is turned from null into ""; the console output is kept as the
			// gobbler returned it.
			if (this.errorOutput == null) {
				this.errorOutput = "";
			}

			this.output = outGobbler.getOutput();

			HTKOptions.appendLog("(CommandExecutor) Error Output: " + errorOutput);
			HTKOptions.appendLog("(CommandExecutor) Output: " + output);

		} catch (IOException e) {
			// On either exception the console output stays null and the error output holds a fixed
			// message.
			this.errorOutput = "IOException was occurred in CommandExecutor!";
			e.printStackTrace();
			HTKOptions.appendLog("IOException was occurred in CommandExecutor!\n" + e.getMessage());
		} catch (InterruptedException e) {
			this.errorOutput = "InterruptedException was occurred in CommandExecutor!";
			HTKOptions.appendLog("InterruptedException was occurred in CommandExecutor!\n" + e.getMessage());
		}
	}

	/**
	 * Returns console output after the command execution
	 * 
	 * @return Console output
	 */
	public String getOutput() {
		// Null if the command failed with an exception.
		return this.output;
	}

	/**
	 * Returns error output after the command execution
	 * 
	 * @return Error output
	 */
	public String getErrorOutput() {
		return this.errorOutput;
	}

}
