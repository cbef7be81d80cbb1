package edu.gatech.gart.library;

import java.util.HashMap;
import java.util.Map;

/**
 * A tag of a library or a sample. Its group and value are the first attribute recorded; a label
 * tag has the group "label", the label as value, and the first and last frame of the gesture.
 */
public class Tag {

	private Map<String, String> attributes = new HashMap<String, String>();

	private String group = null;

	private String value = null;

	private int start = -1;

	private int end = -1;

	/**
	 * Records one attribute of a "tag" element.
	 * 
	 * @param name
	 *            Attribute name
	 * @param value
	 *            Attribute value
	 */
	public void putAttribute(String name, String value) {
		attributes.put(name, value);
		if (group == null) {
			this.group = name;
			this.value = value;
		}
	}

	/**
	 * Makes a tag with a "label" attribute a label tag, taking its "start" and "end" attributes.
	 * An absent bound stays -1.
	 */
	public void checkLabel() {
		if (attributes.containsKey("label")) {
			group = "label";
			value = attributes.get("label");
			if (attributes.containsKey("start"))
				start = Integer.parseInt(attributes.get("start"));
			if (attributes.containsKey("end"))
				end = Integer.parseInt(attributes.get("end"));
		}
	}

	public String getGroup() {
		return group;
	}

	public String getValue() {
		return value;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
