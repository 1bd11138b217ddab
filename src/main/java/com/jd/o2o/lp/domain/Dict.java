package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * An id and its text, such as a failure reason or an income status; shown by its text.
 */
public class Dict implements Serializable {
	private String id;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Views that show an object by toString show the text; it is null when unset.
		return text;
	}
}
