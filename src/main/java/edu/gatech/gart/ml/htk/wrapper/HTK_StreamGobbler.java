package edu.gatech.gart.ml.htk.wrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream of a process to its end on its own thread.
 */
public class HTK_StreamGobbler extends Thread {

	private InputStream is = null;

	private String output = null;

	public HTK_StreamGobbler(InputStream is) {
		this.is = is;
	}

	@Override
	public void run() {
		try {
			String text = new String(is.readAllBytes());
			if (!text.isEmpty())
				output = text;
		} catch (IOException e) {
			output = "Unable to read the output: " + e.getMessage();
		}
	}

	/**
	 * Returns the text read.
	 * 
	 * @return The text, or null when the stream gave nothing
	 */
	public String getOutput() {
		return output;
	}
}
