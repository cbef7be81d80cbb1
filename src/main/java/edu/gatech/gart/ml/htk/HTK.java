/*
 * Runs HTK gesture recognition on a background thread and writes the workspace files it needs.
 * generateFiles writes the macro, dictionary, grammar, word lattice and commands files. recognize
 * then writes a sample's ext file and runs HVite against those files. Samples arrive through
 * receiveSample into a shared queue; run takes them in arrival order, recognizes each one and
 * passes the Result to every registered listener. train rebuilds the models and then regenerates
 * the workspace files.
 */
package edu.gatech.gart.ml.htk;

import edu.gatech.gart.library.Library;
import edu.gatech.gart.library.Sample;
import edu.gatech.gart.ml.htk.util.GART_FileWriter;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Dic;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Ext;
import edu.gatech.gart.ml.htk.util.HTK_Gen_Gram;
import edu.gatech.gart.ml.htk.wrapper.HTK_HParse;
import edu.gatech.gart.ml.htk.wrapper.HTK_HVite;
import edu.gatech.gart.sensor.Result;
import edu.gatech.gart.sensor.ResultListener;
import edu.gatech.gart.sensor.ResultSender;
import edu.gatech.gart.sensor.SensorListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Hidden Markov Model Toolkit
 */
public class HTK extends Thread implements SensorListener, ResultSender {

	private HTKOptions options = null;

	ArrayList<ResultListener> resultListeners;

	/**
	 * Queue of samples waiting for recognition and also the monitor run waits on. receiveSample
	 * appends to it and notifies; getNextSample removes from the front.
	 */
	ArrayList<Sample> samples;

	public HTK(HTKOptions options) {
		this.options = options;
		resultListeners = new ArrayList<ResultListener>();
		samples = new ArrayList<Sample>();
		
		// Overwrites any existing workspace files
		generateFiles();
	}

	/**
	 * Synchronously recognize a sample. Use this when you want
	 * to wait for the result of recognition.
	 * @param sample Sample to recognize
	 * @return Result with gesture name
	 */
	public Result recognize(Sample sample) {
		// 1. extract feature vector
		// 2. recognize gesture with command file

		String workspace = options.getWorkspace();

		// ----------------------------------
		// 1) Create EXT files for RECOGNITION
		// ----------------------------------

		HTK_Gen_Ext ext;
		ext = new HTK_Gen_Ext(options.getSampPeriod(), options.getSampSize(),
				options.getParmKind(), options.getVectorSize(), sample);

		try {
			// Writes recognizeMe.ext into the workspace, which is the path HVite reads below, so
			// this step must come first.
			ext.CreateExtFile(workspace, HTKOptions.recognizeMe);
		} catch (IOException ie) {
			Result errResult = new Result(sample);
			errResult.setError("Unable to find ext file: " + ie.getMessage());
			return errResult;

		}

		// 2) Compute HVite for recognition from Grammar lattice

		String newMacroPath = options.getWorkspace() + "/" + HTKOptions.HMM_MACRO;

		// HVite decodes the ext file using the macro file, the word lattice, the dictionary and
		// the commands file, so generateFiles must have succeeded before this runs.
		HTK_HVite hVite = new HTK_HVite("-A -T 1 -H " + newMacroPath, "-w "
				+ workspace + "/" + HTKOptions.WORDLATTICE_NAME, "-n 10 20 "
				+ workspace + "/" + HTKOptions.DICT_FILE_NAME + " " + workspace
				+ "/" + HTKOptions.COMMANDS, workspace + "/"
				+ HTKOptions.recognizeMe + ".ext");

		if (hVite.getErrorOutput()!="") {
			Result result = new Result(sample);
			result.setError(hVite.getErrorOutput());
			return result;
		}

		String output = hVite.getOutput();

		Result result;
		// HVite reports this text when no path through the lattice reaches its end. It becomes an
		// error Result instead of a recognition result.
		if (output.contains("No tokens survived to final node of network")) {
			result = new Result(sample);
			result.setError("Gesture could not be classified.  Maybe sample is too short?");
		} else {
			result = new Result(sample, output);
		}

		return result;
	}

	/**
	 * Steps run in a fixed order and stop at the first failure, returning a Result that carries
	 * that error; a Result without an error means every file was written. The grammar file must
	 * exist before HParse turns it into the word lattice. mkdir creates only the last level of the
	 * workspace path.
	 */
	public Result generateFiles() {
		String workspace = options.getWorkspace();
		Result errResult = null;
		
		if (!new File(workspace).exists()) {
			new File(workspace).mkdir();
		}

		// 1) Generate newMacros
		GART_FileWriter gf = new GART_FileWriter(options.getWorkspace(),
				HTKOptions.HMM_MACRO);
		try {
			PrintWriter pw = gf.getPrintWriter();
			pw.print(options.getNewMacro());
			pw.close();
		} catch (IOException e) {
			errResult = new Result();
			errResult.setError("Unable to write newMacro file: " + e.getMessage());
			return errResult;
		}

		// 2-1) Generate Dictionary file
		ArrayList<String> commands = options.getCommands();
		// A null list stops generation before the dictionary, grammar, lattice or commands files
		// are written, although the macro file has already been written.
		if (commands == null) {
			errResult = new Result();
			errResult.setError("HTK: Could not create dictionary. \n"
					+ " Check your gart_config.xml file path.");
			return errResult;
		}

		HTK_Gen_Dic dic = new HTK_Gen_Dic(commands, workspace,
				HTKOptions.DICT_FILE_NAME);
		try {
			dic.createDic();
		} catch (IOException e) {
			errResult = new Result();
			errResult.setError("Unable to create dictionary file: " + e.getMessage());
			return errResult;
		}

		// 2-2) Generate Grammar file
		HTK_Gen_Gram gram = new HTK_Gen_Gram(commands, workspace,
				HTKOptions.GRAMMAR_FILE_NAME);
		try {
			gram.createGram();
		} catch (IOException e) {
			errResult = new Result();
			errResult.setError("Unable to create grammar file: " + e.getMessage());
			return errResult;
		}

		// 2-3) Generate word lattice from grammar file
		HTK_HParse lattice = new HTK_HParse(null, workspace + "/"
				+ HTKOptions.GRAMMAR_FILE_NAME, workspace + "/"
				+ HTKOptions.WORDLATTICE_NAME);

		if (lattice.getErrorOutput()!="") {
			errResult = new Result();
			errResult.setError("(" + HTKOptions.WORDLATTICE_NAME
					+ ")HParse error: " + lattice.getErrorOutput());
			return errResult;
		}

		// 3) Generate COMMANDS file
		// save commands to the COMMANDS file
		try {
			gf = new GART_FileWriter(workspace, HTKOptions.COMMANDS);
			PrintWriter outFile = null;
			outFile = gf.getPrintWriter();
			// One command per line, in list order.
			for (int i = 0; i < commands.size(); i++) {
				String word = commands.get(i);
				outFile.println(word);
			}
			outFile.close();
		} catch (IOException e) {
			errResult = new Result();
			errResult.setError("Unable to create command file " + e.getMessage());
			return errResult;
		}

		// successful result
		return new Result();
	}

	/* (non-Javadoc)
	 * @see edu.gatech.gart.sensor.SensorListener#receiveSample(edu.gatech.gart.library.Sample)
	 */
	public synchronized void receiveSample(Sample sample) {
		// Adding and notifying under the samples lock wakes run when it is waiting on an empty
		// queue.
		synchronized(samples) {
			samples.add(sample);
			samples.notify();
		}
	}

	/* (non-Javadoc)
	 * @see edu.gatech.gart.sensor.SensorListener#receiveData(java.lang.Object)
	 */
	public void receiveData(Object o) {
	}

	/* (non-Javadoc)
	 * @see edu.gatech.gart.sensor.ResultSender#sendResult(edu.gatech.gart.sensor.Result)
	 */
	public void sendResult(Result result) {
		// Listeners are called in registration order on the calling thread, which is the
		// recognition thread when run calls this; null entries are skipped.
		for (ResultListener listener : resultListeners) {
			if (listener!=null) listener.recieveResult(result);
		}
	}

	/* (non-Javadoc)
	 * @see edu.gatech.gart.sensor.ResultSender#addResultListener(edu.gatech.gart.sensor.ResultListener)
	 */
	public void addResultListener(ResultListener listener) {
		resultListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see edu.gatech.gart.sensor.ResultSender#removeResultListener(edu.gatech.gart.sensor.ResultListener)
	 */
	public void removeResultListener(ResultListener listener) {
		resultListeners.remove(listener);
	}

	/**
	 * Train all hmm files  
	 * 
	 * @throws IOException
	 */
	public String train(Library lib ,HTKOptions options) 
			throws IOException {
		
		// Training and the log location use the options passed in, while generateFiles afterwards
		// writes from this instance's own options.
		HTKTrain train = new HTKTrain(options, lib);
		String result = train.startTraining();
		
		HTKOptions.saveLog(options.getPRJ_DIR());
		
		generateFiles();
		
		return result;
	}


	/**
	 * Remove temporary directories
	 * @return true if the workspace directory was deleted
	 */
	public boolean clean() {
		// Deletes only the workspace's direct children and then the workspace itself. File.delete
		// returns false for a directory that is not empty, and the returned value reflects only
		// the final workspace delete.
		boolean retVal = false;

		// Delete all existence of gart_workspace folders

		if (new File(options.getWorkspace()).exists()) {
			File[] tmpFList = new File(options.getWorkspace()).listFiles();

			for (int i = 0; i < tmpFList.length; i++) 
				retVal = tmpFList[i].delete();
			retVal = new File(options.getWorkspace()).delete();
			return retVal;
		} else {
			return retVal;
		}
	}
	
	/**
	 * Loops forever. The emptiness check is repeated inside the lock before waiting, so a sample
	 * added between hasSample and wait is not slept through, since receiveSample notifies under
	 * the same lock. Exceptions from wait, including interruption, are ignored and the loop
	 * continues.
	 */
	@Override
	public void run() {
		// Handle recognition as an independent thread here
		while(true) {
			if (hasSample()) {
				Sample s = getNextSample();
				Result result = recognize(s);
				result.setSender(this.getClass().getName());
				sendResult(result);
			} else {
				synchronized(samples) {
					try {
						if (samples.isEmpty()) samples.wait();
					} catch (Exception e) {}
				}
			}
		}
	}

	public boolean hasSample() {
		synchronized(samples) {
			if (samples.size()>0) return true;
		}
		return false;
	}

	/**
	 * Removes the oldest sample. On an empty queue remove(0) throws IndexOutOfBoundsException, so
	 * callers check hasSample first, as run does.
	 */
	public synchronized Sample getNextSample() {
		Sample sample = null;
		synchronized(samples) {
			sample = samples.remove(0);
		}
		return sample;
	}
}
