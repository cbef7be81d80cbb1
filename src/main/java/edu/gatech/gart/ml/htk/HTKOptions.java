/*
 * Holds the settings used by the HTK code: the project directory that the workspace path is
 * derived from, the command list, ext file parameters, model shape and file-name constants. A
 * static log string is shared by every instance: appendLog adds lines, saveLog writes it to
 * gart.log in a given directory and resetLog clears it. save and load convert instances to and
 * from XML through Opt2XML and XML2Opt.
 */
package edu.gatech.gart.ml.htk;

import edu.gatech.gart.ml.htk.util.GART_FileWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/*-----------------------------------------------------------------
 *		Class for storing settings for HTK tools
 * ----------------------------------------------------------------
 */

public class HTKOptions {
	
	/**
	 * EXT_PATH and HTKInitialize.FS copy this when their classes load, while getWorkspace and
	 * getNewMacroPath read it on each call.
	 */
	public static String sp = "/";
	
	//	------------------------------------------------	//
	//			    Final variables for HTKOptions Settings	    //
	//	------------------------------------------------	//
	public static final boolean CLEAN_UP = true;
	public static final String GART_WORKSPACE_NAME = "gart_workspace";
	public static final String CONFIG_FILE_NAME = "gart_config";
	public static final String GRAMMAR_FILE_NAME = "grammar";
	public static final String MLF_FILE_NAME = "labels.mlf";
	public static final String DICT_FILE_NAME = "dict";
	public static final String WORDLATTICE_NAME = "word.lattice";
	public static final String TRAINING_EXTFILES = "training-extfiles";  
	public static final String TEST_EXTFILES= "test-extfiles";  
	public static final double MIN_VARIANCE = 0.001;
	public static final String recognizeMe = "recognizeMe";
	public static final String HMM_MACRO = "newMacros";
	public static final String COMMANDS = "commands";
	
	public static final String OUTMLF_FILE_NAME = "output.mlf";
	public static final int NUM_HMM_DIR = 10;
	
	/** Fraction of samples used for training */
	public static final double SAMPLE_RATE = 0.7;
	public static final String EXT_PATH = sp + "ext";
	/**
	 * Shared by all instances; each appendLog builds a new string.
	 */
	public static String LOG = "";
	public static final String LOG_FILE_NAME = "gart.log";
	//	------------------------------------------------	//
	//			    				Members					//
	//	------------------------------------------------	//
	private String PRJ_DIR = null;
	private String libraryPath = null;
	private ArrayList<String> commands = null;

    //---- Parmeters for .ext/.lab files ----
	private int sampPeriod = 2000;
	private int sampSize = 4;
	private int parmKind = 9; // Stands for 'User defined sample kind' (USER=9)
	private int vectorSize = 0;
	
	//---- Parmeters for newMacros file ----
	private int num_state = 8;
	private int skip = 0;
	private String newMacro = null;

	/**
	 * Used by save as the XML file name and shown by toString; the no-argument constructor leaves
	 * it null.
	 */
	private String fileName = null;
	
	/**
	 * Uses the current directory as project and library path.
	 */
	public HTKOptions() {
		setPRJ_DIR(".");
		setLibraryPath(".");
	}
	
	/**
	 * Leaves PRJ_DIR null, so getWorkspace yields "null/gart_workspace" until setPRJ_DIR is
	 * called.
	 */
	public HTKOptions(String name) {
		this.fileName = name;
	}
	
	public void setName(String name) {
		this.fileName = name;
	}
	
	public String getName() {
		return this.fileName;
	}
	
	public static void appendLog(String s) {
		LOG+=s+"\n";
	}
	
	/**
	 * Writes the current static log to gart.log under prjDir. The log is not cleared afterwards;
	 * resetLog starts a fresh one.
	 */
	public static void saveLog(String prjDir) throws IOException {
		GART_FileWriter gfw = new GART_FileWriter(prjDir,LOG_FILE_NAME);
		PrintWriter pw = gfw.getPrintWriter();
		pw.println(LOG);
		pw.close();
	}
	
	public static void resetLog() {
		LOG = "";
	}
	
	public String getNewMacro() {
		return newMacro;
	}
	public void setNewMacro(String newMacro) {
		this.newMacro = newMacro;
	}
	
	/**
	 * With NUM_HMM_DIR at 10 the directory is hmm0.12, so a project directory of "." gives
	 * "./gart_workspace/models/hmm0.12/newMacros".
	 */
	public String getNewMacroPath() {
		String retVal = getWorkspace()+sp+
			"models" + sp +
			"hmm0."+(NUM_HMM_DIR + 2)+sp+
			HTKOptions.HMM_MACRO;
		
		return retVal;
	}
	
	public void save() throws FileNotFoundException, UnsupportedEncodingException {
       
		// Writes PRJ_DIR/fileName.xml, e.g. project "." and name "opts" give "./opts.xml".
		String savePath = PRJ_DIR+sp+fileName+".xml";
		Opt2XML o2x = new Opt2XML(savePath);
		o2x.writeToFile(this);
	}
	
	public void save(String path) throws FileNotFoundException, UnsupportedEncodingException {
		Opt2XML o2x = new Opt2XML(path);
		o2x.writeToFile(this);
	}
	
	/**
	 * Set commands
	 * @param cmd
	 */
	public void setCommands(ArrayList<String> cmd) {
		commands = cmd;
	}

	/**
	 * Get current commands
	 * @return the command list
	 */
	public ArrayList<String> getCommands() {
		return commands;
	}
	
	/**
	 * Get current workspace path
	 * @return the workspace path
	 */
	public String getWorkspace() {
		// Derived from PRJ_DIR on every call rather than stored; the default constructor gives
		// "./gart_workspace".
		return PRJ_DIR+sp+GART_WORKSPACE_NAME;
	}
	
	/**
	 * Reads an options XML file through XML2Opt; errors from reading propagate to the caller.
	 */
	public static HTKOptions load(String path) throws Exception {
		XML2Opt option = new XML2Opt(path);
		return option.getOptions();
	}

	public void setLibraryPath(String path) {
		libraryPath = path;
	}
	
	public String getLibraryPath() {
		return libraryPath;
	}

	public String getHMMFName() {
		// Names the model file that HCompV writes. The defaults of 8 states, vector size 0 and
		// skip 0 give "8state-0vec-0skip", and vector size 3 gives "8state-3vec-0skip".
		return num_state+"state-"+vectorSize+"vec-"+skip+"skip";
	}

	
	public String getPRJ_DIR() {
		return PRJ_DIR;
	}

	
	public void setPRJ_DIR(String prj_dir) {
		PRJ_DIR = prj_dir;
	}

	
	public int getParmKind() {
		return parmKind;
	}

	
	public void setParmKind(int parmKind) {
		this.parmKind = parmKind;
	}

	
	public int getSampPeriod() {
		return sampPeriod;
	}

	
	public void setSampPeriod(int sampPeriod) {
		this.sampPeriod = sampPeriod;
	}

	
	public int getSampSize() {
		return sampSize;
	}

	
	public void setSampSize(int sampSize) {
		this.sampSize = sampSize;
	}

	
	public int getVectorSize() {
		return vectorSize;
	}

	
	public void setVectorSize(int sizeOfVec) {
		this.vectorSize = sizeOfVec;
	}

	public int getNum_state() {
		return num_state;
	}

	public void setNum_state(int num_state) {
		this.num_state = num_state;
	}

	
	public int getSkip() {
		return skip;
	}

	
	public void setSkip(int skip) {
		this.skip = skip;
	}		

	@Override
	public String toString() {
		String retVal = "------------------------\n" +
			"Option file name: "+fileName+"\n" +
			"Project path    : "+PRJ_DIR+"\n" +
			"WORKSPACE path  : "+getWorkspace()+"\n" +
			"Sample period   : "+sampPeriod+"\n" +
			"Sample size     : "+sampSize+"\n" +
			"Vector size     : "+vectorSize+"\n" +
			"Number of state : "+num_state+"\n" +
			"Number of skip state: "+skip+"\n" +
			"------------------------"+"\n";
		
		return retVal;
	}
}
