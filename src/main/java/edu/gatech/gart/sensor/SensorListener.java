package edu.gatech.gart.sensor;

import edu.gatech.gart.library.Sample;

/**
 * Receives what a sensor records.
 */
public interface SensorListener {

	/**
	 * Receives one recorded sample.
	 * 
	 * @param sample
	 *            Recorded sample
	 */
	public void receiveSample(Sample sample);

	/**
	 * Receives raw sensor data.
	 * 
	 * @param o
	 *            Sensor data
	 */
	public void receiveData(Object o);
}
