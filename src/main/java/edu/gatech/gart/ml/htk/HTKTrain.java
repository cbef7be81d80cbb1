package edu.gatech.gart.ml.htk;

import edu.gatech.gart.library.Library;
import edu.gatech.gart.library.LibraryUtil;
import edu.gatech.gart.library.Sample;
import edu.gatech.gart.library.Tag;
import edu.gatech.gart.library.Vector;
import edu.gatech.gart.ml.htk.util.GART_FileWriter;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Dic;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Ext;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Gram;
import edu.gatech.gart.ml.htk.util.HTK_Gen_HMM;
import edu.gatech.gart.ml.htk.wrapper.HTK_HParse;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Runs the whole HTK training pipeline in a fixed order: workspace, ext files, dictionary,
 * grammar, MLF, word lattice, HMM directories, prototype HMMs, file lists, initialisation and
 * reestimation. Each step needs files written by the earlier ones.
 */
public class HTKTrain {

	public static final boolean DEBUG = false;

	private Library lib = null;

	private HTKOptions options = null;

	/**
	 * Counts every "label" tag per gesture name, including tags whose bounds are rejected, so its
	 * key set can hold names that have no entry in fileListMap.
	 */
	private Map<String, Integer> wordMap = null;

	private String output = null;

	/**
	 * Ext file paths per gesture, in sample and tag order. This order decides which files go to
	 * training and which to testing in genFileList.
	 */
	private Map<String, ArrayList<String>> fileListMap = null;

	private String workspace = null;

	/**
	 * Creates an instance of HTKTrain with specific HTK options and library
	 * 
	 * @param options
	 * @param lib
	 */
	public HTKTrain(HTKOptions options, Library lib) {
		this.options = options;
		this.lib = lib;
		this.wordMap = new HashMap<String, Integer>();
		this.fileListMap = new HashMap<String, ArrayList<String>>();
	}

	/**
	 * Starts the training process. This method creates the workspace and the
	 * ext directory, generates the ext files, dictionary file, grammar file,
	 * MLF, word lattice and HMMs, then initializes and trains the models.
	 * 
	 * @return the HResults report without its first line if the training is
	 *         successful, otherwise the reason of the failure
	 * @throws IOException
	 */
	public String startTraining() throws IOException {
		String retVal = null;

		// RESET LOG!!!
		HTKOptions.resetLog();
		// create workspace
		workspace = options.getWorkspace();

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Creates workspace (/gart_workspace)");
		HTKOptions.appendLog("=====================================");
		if (!createWorksapce()) {
			return "Unable to create GART workspace...";
		}
		if (!createEXTDir()) {
			return "Unable to create " + HTKOptions.sp + "gart_workspace"
					+ HTKOptions.sp + "ext directory...";
		}

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Generating ext files");
		HTKOptions.appendLog("=====================================");
		// Generate Ext files
		createEXTFiles();

		// Must run after createEXTFiles, because the names come from wordMap. Their order follows
		// HashMap iteration, not the order of the samples.
		ArrayList<String> words = getGestureName();

		options.setCommands(words);	
		
		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Check number of samples");
		HTKOptions.appendLog("Number of sample: " + words.size());
		HTKOptions.appendLog("=====================================");
		// At least two distinct gesture names are needed before any HTK tool runs.
		if (words.size() < 2) {
			return "The number of gesture should be more than two";
		}

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Generationg dictionary file");
		HTKOptions.appendLog("=====================================");

		HTK_Gen_Dic dic = new HTK_Gen_Dic(words, workspace, "dict");

		dic.createDic();

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Generationg grammar file");
		HTKOptions.appendLog("=====================================");

		HTK_Gen_Gram gram = new HTK_Gen_Gram(words, workspace, "grammar");

		gram.createGram();

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Creating Master Label File (MLF)");
		HTKOptions.appendLog("=====================================");

		LibraryUtil lu = new LibraryUtil(lib);

		lu.generateMLF(workspace, "labels.mlf", options.getSampPeriod());

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Generating Word Lattice");
		HTKOptions.appendLog("=====================================");

		HTK_HParse lattice = new HTK_HParse(null, workspace + HTKOptions.sp
				+ "grammar", workspace + HTKOptions.sp + "word.lattice");

		// Any text on HParse's error output counts as a failure.
		if (!"".equals(lattice.getErrorOutput())) {
			return "[HTKTrain]HParse error: " + lattice.getErrorOutput();
		}

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Create hmm directories");
		HTKOptions.appendLog("=====================================");

		// The hmm0.x directories must exist before the HERest passes write into them with -M.
		if (!createHMMDir()) {
			return "Could not create hmm directories...";
		}

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Generate HMMs in : " + workspace);
		HTKOptions.appendLog("=====================================");

		HTK_Gen_HMM hmmDef = new HTK_Gen_HMM(workspace);

		System.out.println("[HTKTrain] Options Info: \n" + options);

		hmmDef.createHMM(options.getNum_state(), options.getVectorSize(),
				options.getSkip());

		// Returns the first gesture, in getGestureName order, that has fewer than five ext files.
		String key;
		if ((key = genFileList()) != null) {
			return key + " should have more than 5 samples";
		}

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Initialize");
		HTKOptions.appendLog("=====================================");

		HTKInitialize initialize = new HTKInitialize(options, words);

		if ((retVal = initialize.startInitialize()) != null) {
			return retVal;
		}

		HTKOptions.appendLog("\n=====================================");
		HTKOptions.appendLog("Training Models");
		HTKOptions.appendLog("=====================================");
		HTKTrainingModels modeling = new HTKTrainingModels(options, words);

		if ((retVal = modeling.startModeling()) != null) {
			return retVal;
		}

		HTKOptions.appendLog("=====================================\n");
		HTKOptions.appendLog("End of modeing");
		HTKOptions.appendLog("=====================================\n");

		output = modeling.getOutPut();

		// Drops the first line of the HResults report. A one-line report gives an empty result.
		String[] outArray = output.split("\n");

		String resultOut = "";
		for (int i = 0; i < outArray.length; i++) {
			if (i > 0) {
				resultOut = resultOut + outArray[i] + "\n";
			}
		}

		// The macro file is read fully into options and saved before cleanUP deletes the
		// workspace, so save must come first. When the file is missing, the workspace is not
		// cleaned up.
		if (new File(options.getNewMacroPath()).exists()) {
			Scanner sc = new Scanner(new File(options.getNewMacroPath()));

			String contents = "";

			while (sc.hasNextLine()) {
				String next = sc.nextLine();
				contents += next + "\n";
			}

			options.setNewMacro(contents);

			sc.close();

			HTKOptions.appendLog("\n=====================================");
			HTKOptions.appendLog("Set NewMacro to GARTOptions: ");
			HTKOptions.appendLog("=====================================");
			HTKOptions.appendLog(contents);
			HTKOptions.appendLog("=====================================");

			options.setCommands(getGestureName());

			options.save();

			HTKOptions.appendLog("\n=====================================");
			HTKOptions.appendLog("Clean up all generated files and directories");

			cleanUP();

			HTKOptions.appendLog("=====================================");

			return resultOut;
		} else {
			HTKOptions.appendLog("Unable to get newMacro");
			return "Unable to load newMacro:" + options.getNewMacroPath();
		}
	}

	/**
	 * This method cleans up all generated files/directories after training.
	 * 
	 * @return the result of the last delete operation
	 */
	public boolean cleanUP() {
		// Each delete overwrites this value, so the result reflects only the last delete
		// attempted.
		boolean retVal = false;

		// Clean up hmm directories
		for (int i = 0; i < 13; i++) {
			String hmmDir = workspace + HTKOptions.sp + "models"
					+ HTKOptions.sp + "hmm0." + i;
			if (new File(hmmDir).exists()) {
				// delete files under each hmm directory
				File[] files = new File(hmmDir).listFiles();
				// Only one level is emptied. File.delete fails on a non-empty directory, so files
				// must go before their directory.
				for (int j = 0; j < files.length; j++) {
					HTKOptions.appendLog("deletes: " + files[j].getPath());
					retVal = files[j].delete();
				}

				HTKOptions.appendLog("deletes hmm dir: " + hmmDir);
				retVal = new File(hmmDir).delete();
			}
		}

		if (new File(workspace + HTKOptions.sp + "models").exists()) {
			HTKOptions.appendLog("deletes: " + workspace + HTKOptions.sp
					+ "models");
			retVal = new File(workspace + HTKOptions.sp + "models").delete();
		}

		// Clean up ext
		String extDir = workspace + HTKOptions.sp + HTKOptions.EXT_PATH;
		File[] extFiles = new File(extDir).listFiles();

		for (int k = 0; k < extFiles.length; k++) {
			HTKOptions.appendLog("deletes: " + extFiles[k].getPath());
			retVal = extFiles[k].delete();
		}

		if (new File(extDir).exists()) {
			HTKOptions.appendLog("deletes: " + extDir);
			retVal = new File(extDir).delete();
		}

		// Clean up workspace
		File[] workFile = new File(workspace).listFiles();
		for (int i = 0; i < workFile.length; i++) {
			HTKOptions.appendLog("deletes: " + workFile[i].getPath());
			retVal = workFile[i].delete();
		}

		if (new File(workspace).exists()) {
			HTKOptions.appendLog("deletes workspace: " + workspace);
			retVal = new File(workspace).delete();
		}

		return retVal;
	}

	/**
	 * Generates Ext files using samples in the library.
	 * 
	 * @throws IOException
	 */
	public void createEXTFiles() throws IOException {

		for (int i = 0; i < lib.getSamples().size(); i++) {

			Sample sam = lib.getSamples().get(i);

			ArrayList<Tag> tags = sam.getTags();

			// A Sample is used directly as its list of feature vectors.
			List<Vector<Number>> fVectors = sam;

			String id = sam.getId() + "";

			for (int j = 0; j < tags.size(); j++) {

				String group = tags.get(j).getGroup();

				// If tag group is label with start and end point
				int start = -1;
				int end = -1;

				if (group.equals("label")) {

					// Get label/command name
					String gestureName = tags.get(j).getValue();

					// Put word to word map
					if (wordMap.containsKey(gestureName)) {
						int count = wordMap.get(gestureName);
						wordMap.put(gestureName, count + 1);
					} else {
						wordMap.put(gestureName, 1);
					}

					start = tags.get(j).getStart();
					end = tags.get(j).getEnd();

					// Tags with a negative or reversed range are still counted in wordMap but
					// produce no ext file. Start and end only decide whether the file is created
					// and how it is named. The generator receives the whole sample.
					if (start <= end && start >= 0 && end >= 0) {
						// Set directory path
						String extPath = workspace + HTKOptions.EXT_PATH;

						// Set name of the new created ext file
						String extFileName = gestureName + "_" + id + "_"
								+ start;

						// Create HTK_Gen_Ext instance
						HTK_Gen_Ext ext = new HTK_Gen_Ext(
								options.getSampPeriod(),
								options.getSampSize(), options.getParmKind(),
								options.getVectorSize(), sam);
						ext.CreateExtFile(extPath + HTKOptions.sp,
								extFileName);

						HTKOptions.appendLog(workspace + HTKOptions.EXT_PATH
								+ HTKOptions.sp + extFileName
								+ " has been generated");

						if (!fileListMap.containsKey(gestureName)) {
							ArrayList<String> fList = new ArrayList<String>();
							fList.add(extPath + HTKOptions.sp + extFileName
									+ ".ext");
							fileListMap.put(gestureName, fList);
						} else {
							ArrayList<String> fList = fileListMap
									.get(gestureName);
							fList.add(extPath + HTKOptions.sp + extFileName
									+ ".ext");
						}
					}
				}
			}
		}

	}

	/**
	 * Get the HMM output.
	 * 
	 * @return HMM output
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * Generates training file list and testing file list
	 * 
	 * @return the name of a gesture with fewer than five samples, otherwise
	 *         null
	 * @throws IOException
	 */
	public String genFileList() throws IOException {
		GART_FileWriter gfTrain = new GART_FileWriter(workspace,
				"training-extfiles");
		GART_FileWriter gfTest = new GART_FileWriter(workspace,
				"test-extfiles");

		PrintWriter outFileTrain = gfTrain.getPrintWriter();
		PrintWriter outFileTest = gfTest.getPrintWriter();

		ArrayList<String> gestureName = getGestureName();

		for (int i = 0; i < gestureName.size(); i++) {

			String key = gestureName.get(i);

			ArrayList<String> list = fileListMap.get(key);

			// A gesture whose label tags all have a rejected range has no ext file.
			int size = list == null ? 0 : list.size();

			// Five is the minimum number of ext files per gesture.
			if (size < 5) {
				outFileTrain.close();
				outFileTest.close();
				return key;
			}

			// 70% of the samples go to training, the rest to testing
			int trainingNum = (int) (size * HTKOptions.SAMPLE_RATE);

			for (int j = 0; j < trainingNum; j++) {
				outFileTrain.println(list.get(j));
			}

			for (int k = trainingNum; k < size; k++) {
				outFileTest.println(list.get(k));
			}
		}
		outFileTrain.close();
		outFileTest.close();
		return null;
	}

	/**
	 * Get a list of gesture/command names.
	 * 
	 * @return An ArrayList holds gesture/command names
	 */
	public ArrayList<String> getGestureName() {
		// Order follows HashMap iteration, so it is not tied to sample order.
		ArrayList<String> words = new ArrayList<String>();

		Set<String> keys = wordMap.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String s = it.next();
			words.add(s);
		}

		return words;
	}

	/**
	 * Create a workspace directory
	 * 
	 * @return true if the directory is created successfully or it already exist
	 *         otherwise false.
	 */
	public boolean createWorksapce() {
		// mkdir creates only the last path element, so the parent must already exist.
		boolean retVal = true;

		if (!new File(workspace).exists()) {
			retVal = new File(workspace).mkdir();
		}

		return retVal;
	}

	/**
	 * Create HMM directories (models/hmm0.0 to models/hmm0.12) in the
	 * workspace.
	 * 
	 * @return true if the directory is created successfully otherwise false.
	 */
	public boolean createHMMDir() {
		// True if nothing had to be created. Otherwise it reflects only the last mkdir attempted.
		boolean retVal = true;

		if (!new File(workspace + HTKOptions.sp + "models").exists()) {
			retVal = new File(workspace + HTKOptions.sp + "models").mkdir();
			HTKOptions.appendLog(workspace + HTKOptions.sp
					+ "models has been created");
		}

		// 13 directories, hmm0.0 to hmm0.12. The reestimation chain ends at hmm0.12.
		for (int i = 0; i < 13; i++) {
			String tmpDir = workspace + HTKOptions.sp + "models"
					+ HTKOptions.sp + "hmm0." + i;
			if (!(new File(tmpDir).exists())) {
				retVal = new File(tmpDir).mkdir();
				HTKOptions.appendLog(tmpDir + " has been created");
			}
		}

		return retVal;
	}

	/**
	 * Create a directory hold all ext files in the workspace.
	 * 
	 * @return true if the directory is created successfully otherwise false.
	 */
	public boolean createEXTDir() {
		boolean retVal = true;
		if (!new File(workspace + HTKOptions.EXT_PATH).exists()) {
			retVal = new File(workspace + HTKOptions.EXT_PATH).mkdir();
			HTKOptions.appendLog(workspace + HTKOptions.EXT_PATH
					+ " has been created");
		}

		return retVal;
	}
}
