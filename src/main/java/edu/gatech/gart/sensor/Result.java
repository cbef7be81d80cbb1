package edu.gatech.gart.sensor;

import edu.gatech.gart.library.Sample;

/**
 * The outcome of a recognition: the sample, the recognizer's output or an error, and the name
 * of the sender.
 */
public class Result {

	private Sample sample = null;

	private String output = null;

	private String error = null;

	private String sender = null;

	public Result() {
	}

	public Result(Sample sample) {
		this.sample = sample;
	}

	public Result(Sample sample, String output) {
		this.sample = sample;
		this.output = output;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Sample getSample() {
		return sample;
	}

	public String getOutput() {
		return output;
	}

	public String getError() {
		return error;
	}

	public String getSender() {
		return sender;
	}
}
