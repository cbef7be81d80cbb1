package edu.gatech.gart.library;

/**
 * One feature vector of a sample: a fixed array of values.
 * 
 * @param <T>
 *            Type of the values
 */
public class Vector<T> {

	private T[] values = null;

	/**
	 * Constructs a Vector holding the given values.
	 * 
	 * @param values
	 *            Values of the vector
	 */
	public Vector(T[] values) {
		this.values = values;
	}

	/**
	 * Returns the number of values.
	 * 
	 * @return Length of the vector
	 */
	public int length() {
		return values.length;
	}

	/**
	 * Returns the value at the given index.
	 * 
	 * @param i
	 *            Index of the value
	 * @return The value
	 */
	public T get(int i) {
		return values[i];
	}
}
