package edu.gatech.gart.ml.htk.util;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class is a utility class for creating "hmm" file. This file is
 * infrastructure of the trained .mmf file. Both should be manually edited to
 * match this file to requirements of GART.
 * 
 */
public class HTK_Gen_HMM {
	private String base = null;

	/**
	 * Constructs a HTK_Gen_HMM. The parent directory is required to write "hmm"
	 * file.
	 * 
	 * @param base
	 *            Parent directory that the "hmm" file will be located
	 */
	public HTK_Gen_HMM(String base) {
		this.base = base;
	}

	/**
	 * Create "hmm" file.
	 * 
	 * @param num_state
	 *            Number of states including the two states for beginning and ending
	 * @param vec_size
	 *            The length of vectors to be processed by HTK
	 * @param skip
	 *            Number of states that can be skipped from each state
	 * @return File name for "hmm" file
	 * @throws IOException
	 */
	public String createHMM(int num_state, int vec_size, int skip) throws IOException {
		// e.g. createHMM(5, 3, 0) writes the file "5state-3vec-0skip" and returns that name.
		String fName = num_state + "state-" + vec_size + "vec-" + skip + "skip";
		GART_FileWriter gf = new GART_FileWriter(base, fName);
		PrintWriter outFile = null;

		outFile = gf.getPrintWriter();

		outFile.println("<BeginHMM>");
		outFile.print("<NumStates> " + num_state + " <VecSize> " + vec_size);
		outFile.println(" <diagC> <nullD><USER>");

		/*
		 * Generate states
		 */
		for (int i = 2; i < num_state; i++) {
			// Only states 2 to num_state-1 emit. States 1 and num_state are the non-emitting entry
			// and exit, so they get no mean or variance. Each emitting state starts with zero
			// means and unit variances.
			outFile.println("\n<State> " + i + " <NumMixes> 1");
			outFile.println("\t<Mixture> 1 1.0");
			outFile.println("\t<Mean> " + vec_size);
			outFile.print("\t");
			for (int j = 0; j < vec_size; j++)
				outFile.print("0.0 ");
			outFile.println("\n\t<Variance> " + vec_size);
			outFile.print("\t");
			for (int j = 0; j < vec_size; j++)
				outFile.print("1.0 ");
		}

		int end = 0;

		/*
		 * State transition matrix
		 */
		outFile.println("\n<TransP> " + num_state);
		// Rows here are 0-based, so row 0 is the entry state and row num_state-1 is the exit
		// state. Every row must print exactly num_state values.
		for (int i = 0; i < num_state; i++) {

			outFile.print("\t");
			// the probability should be zero
			for (int j = 0; j < i; j++)
				outFile.printf("%2.3e ", 0.0);

			// rows after the entry state
			if (i != 0) {
				// the last state has no outgoing transitions
				if (i == num_state - 1) {
					// end is set to num_state so the trailing-zero loop adds nothing and the row
					// stays num_state wide.
					for (int j = i; j < num_state; j++)
						outFile.printf("%2.3e ", 0.0);
					end = num_state;
				} else {
					// compute the reachable states
					end = i + skip + 2;
					// From row i the model reaches states i through i+skip+1, capped at num_state.
					// e.g. num_state 5 and skip 0: row 1 gives 0.5 in columns 1 and 2.
					if (end > num_state)
						end = num_state;

					// spread the probability evenly over the reachable states
					for (int j = i; j < end; j++)
						outFile.printf("%2.3e ", 1.0 / (end - i));
				}
			} else {
				// the entry state always moves to the first emitting state
				outFile.printf("%2.3e %2.3e ", 0.0, 1.0);
				// This row prints columns 0 and 1 itself, so the trailing zeros start at column 2.
				end = 2;
			}

			// the probability should be zero
			for (int k = end; k < num_state; k++)
				outFile.printf("%2.3e ", 0.0);

			outFile.print("\n");
		}
		outFile.println("\n<EndHMM>");
		outFile.close();

		return fName;
	}
}
