package edu.gatech.gart.ml.htk;

import edu.gatech.gart.ml.htk.util.GART_FileWriter;
import edu.gatech.gart.ml.htk.wrapper.HTK_HERest;
import edu.gatech.gart.ml.htk.wrapper.HTK_HResults;
import edu.gatech.gart.ml.htk.wrapper.HTK_HVite;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Runs the HTK reestimation chain on the prepared workspace, then scores the final models.
 */
public class HTKTrainingModels {

	private String outPut = null;

	private ArrayList<String> commands;

	private String workspace = null;

	private String sp = HTKOptions.sp;

	/**
	 * Creates an instance of HTKTrainingModels with options and commands
	 * 
	 * @param options
	 * @param commands
	 */
	public HTKTrainingModels(HTKOptions options, ArrayList<String> commands) {
		this.commands = commands;
		this.workspace = options.getWorkspace();
	}

	/**
	 * 
	 * Start modeling by reestimating the HMMs with HERest and creating output
	 * mlf by HVite. Then generate summary report by HResults.
	 * 
	 * @return null if the training is successful otherwise different reason
	 */
	public String startModeling() {
		String retVal = null;

		// One word per line. This file is the HMM list for HERest and HVite and the label list for
		// HResults.
		GART_FileWriter gf = new GART_FileWriter(workspace, "commands");

		PrintWriter outFile = null;

		try {
			outFile = gf.getPrintWriter();

			for (int i = 0; i < commands.size(); i++) {
				String word = commands.get(i);

				outFile.println(word);

			}

		} catch (IOException e) {
			if (outFile != null)
				outFile.close();
			return "IO error while writing commands file";
		}

		outFile.close();

		// perform the first HERest utility to iteratively reestimates HMM from
		// the initialized models.
		HTK_HERest herest = new HTK_HERest("-v 0.0010 -A -T 1 -d " + workspace
				+ sp + "models" + sp + "hmm0.2 -I " + workspace + sp
				+ "labels.mlf", "-M " + workspace + sp + "models" + sp
				+ "hmm0.3", "-S " + workspace + sp + "training-extfiles" + " "
				+ workspace + sp + "commands");

		// Any text on error output stops the chain. Later passes would read models this pass did
		// not write.
		if (!(herest.getErrorOutput().equals(""))) {
			return "(HTKTrainingModel)HERest(1) " + herest.getErrorOutput();
		}

		// perform the following 9 HERest utility to iteratively reestimated the
		// HMM.
		int hmmCount = 3;
		// Nine passes: hmm0.3 to hmm0.4 and so on up to hmm0.11 to hmm0.12. hmmCount ends at 12.
		for (int i = 0; i < 9; i++) {

			int nextHMMDir = hmmCount + 1;

			HTK_HERest herestIter = new HTK_HERest("-v 0.0010 -A -T 1 -H "
					+ workspace + sp + "models" + sp + "hmm0." + hmmCount + sp
					+ "newMacros" + " -I " + workspace + sp + "labels.mlf",
					"-M " + workspace + sp + "models" + sp + "hmm0."
							+ nextHMMDir, "-S " + workspace + sp
							+ "training-extfiles" + " " + workspace + sp
							+ "commands");

			if (!(herestIter.getErrorOutput().equals(""))) {
				return "(HTKTrainingModel)HERest(2) "
						+ herestIter.getErrorOutput();
			}

			hmmCount = nextHMMDir;
		}

		// perform the following HVite utility to create output.mlf so that
		// user can tell models performance from the output.
		HTK_HVite hvite = new HTK_HVite("-A -T 1 -H " + workspace + sp
				+ "models" + sp + "hmm0." + hmmCount + sp + "newMacros"
				+ " -w " + workspace + sp + "word.lattice", "-I " + workspace
				+ sp + "labels.mlf" + " -i " + workspace + sp + "output.mlf",
				"-n 4 20 " + workspace + sp + "dict", "-S " + workspace + sp
						+ "test-extfiles" + " " + workspace + sp + "commands");

		if (!hvite.getErrorOutput().equals("")) {
			return "(HTKTrainingModel)HVite error:" + hvite.getErrorOutput();
		}

		// Scores output.mlf against the reference labels.mlf.
		HTK_HResults hresults = new HTK_HResults("-A -T 1 -t -I ", workspace
				+ sp + "labels.mlf", "-p ", workspace + sp + "commands",
				workspace + sp + "output.mlf");

		if (!hresults.getErrorOutput().equals("")) {
			return "(HTKTrainingModel)HResults error:"
					+ hresults.getErrorOutput();
		}

		this.outPut = hresults.getOutput();

		return retVal;
	}

	/**
	 * Get the output report from HResults
	 * 
	 * @return output of the summary report
	 */
	public String getOutPut() {
		return outPut;
	}

}
