/*
 * Builds an initial hidden Markov model for each word by running three HTK tools in sequence. For
 * each word, HCompV writes a model into models/hmm0.0, HInit reads that word's model and writes to
 * models/hmm0.1, and HRest reads from hmm0.1 and writes to models/hmm0.2. All three use labels.mlf
 * and the training-extfiles list in the workspace. startInitialize returns the message of the
 * first tool that reports error output, or null when every word succeeds.
 */
package edu.gatech.gart.ml.htk;

import edu.gatech.gart.ml.htk.wrapper.HTK_HCompV;
import edu.gatech.gart.ml.htk.wrapper.HTK_HInit;
import edu.gatech.gart.ml.htk.wrapper.HTK_HRest;

import java.util.ArrayList;

public class HTKInitialize {

	private HTKOptions options = null;
	
	private ArrayList<String> words = null;  
	private String workspace = null;	

	/**
	 * Path separator copied from HTKOptions.sp when this class loads.
	 */
	public static String FS = HTKOptions.sp;
	
	public HTKInitialize(HTKOptions options, ArrayList<String> words){
		this.options = options;
		this.words = words;
		
		this.workspace = options.getWorkspace();
		
	}
	
	/**
	 * Runs HCompV, HInit and HRest for every word.
	 * @return null on success, otherwise the first error message
	 */
	public String startInitialize(){

		String retVal = null;		
		
		HTK_HCompV hCompV;
		HTK_HInit hInit;
		HTK_HRest hRest;
		
		// Words are processed in list order. An error skips the remaining words and leaves the
		// models already written for earlier words in place.
		for ( int i = 0 ; i < words.size() ; i ++ ){
			String word = words.get(i);
			
			//HCompV
			hCompV = new HTK_HCompV(
					"-A -T 1 -l " + word + " -I", 
					workspace + FS + "labels.mlf", 
					"-o " + word + " -m -M",
					workspace + FS + "models" + FS + "hmm0.0", 
					workspace + FS + options.getHMMFName(), 
					"-S", workspace + FS + "training-extfiles"
			);
			if (!hCompV.getErrorOutput().equals("")) return "(HTKInitialize)HCompV error: " + hCompV.getErrorOutput();
			
			//HInit
			hInit = new HTK_HInit(
				"-A -T 1 -l " + word + " -I ", workspace + FS + "labels.mlf" , 
				"-M ", workspace + FS + "models" + FS + "hmm0.1", 
				"-o " + word, 
				workspace + FS + "models" + FS + "hmm0.0" + FS + word, 
				"-S ",workspace + FS + "training-extfiles"
			);
			if (!hInit.getErrorOutput().equals("")) return "(HTKInitialize)HInit error: " + hInit.getErrorOutput();
			
			//HRest
			hRest = new HTK_HRest(
				"-A -m 1 -T 1 -t -i 30 -v 0.0010 -l " + word + " -M ", 
				workspace + FS + "models" + FS + "hmm0.2", "-I ", 
				workspace + FS + "labels.mlf", 
				workspace + FS + "models" + FS + "hmm0.1" + FS + word, 
				"-S ", workspace + FS + "training-extfiles"
			);
			
			if (!hRest.getErrorOutput().equals("")) return "(HTKInitialize)HRest error: " + hRest.getErrorOutput();			
		}
		
		return retVal;
	}
}
