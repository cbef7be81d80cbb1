package edu.gatech.gart.sensor;

/**
 * Receives the results of a ResultSender.
 */
public interface ResultListener {

	/**
	 * Receives one result.
	 * 
	 * @param result
	 *            Result of a recognition
	 */
	public void recieveResult(Result result);
}
