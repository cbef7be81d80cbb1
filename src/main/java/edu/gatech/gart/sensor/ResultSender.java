package edu.gatech.gart.sensor;

/**
 * Sends results to the listeners added to it.
 */
public interface ResultSender {

	public void sendResult(Result result);

	public void addResultListener(ResultListener listener);

	public void removeResultListener(ResultListener listener);
}
