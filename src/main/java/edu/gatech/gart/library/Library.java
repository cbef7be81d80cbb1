package edu.gatech.gart.library;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of samples with the tags of the whole library.
 */
public class Library {

	private String name = null;

	private ArrayList<Tag> tags = new ArrayList<Tag>();

	private List<Sample> samples = new ArrayList<Sample>();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addTag(Tag tag) {
		tags.add(tag);
	}

	public ArrayList<Tag> getTags() {
		return tags;
	}

	public void addSample(Sample sample) {
		samples.add(sample);
	}

	public List<Sample> getSamples() {
		return samples;
	}
}
