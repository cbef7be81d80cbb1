package edu.gatech.gart.library;

import java.util.ArrayList;

/**
 * A recorded sample: its feature vectors in time order, an id and its tags.
 */
public class Sample extends ArrayList<Vector<Number>> {

	private static final long serialVersionUID = 1L;

	private int id;

	private ArrayList<Tag> tags = new ArrayList<Tag>();

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void addTag(Tag tag) {
		tags.add(tag);
	}

	public ArrayList<Tag> getTags() {
		return tags;
	}

	/**
	 * Appends one feature vector to the sample.
	 * 
	 * @param values
	 *            Values of the feature vector
	 */
	public void addVector(Number[] values) {
		add(new Vector<Number>(values));
	}
}
