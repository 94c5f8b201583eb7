package com.ca.calabs.bilby.cluster.fixed;

import java.io.Serializable;

/**
 * An operation signature: a name and the regular expression that its requests match.
 */
public class OpSig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String regex;

	public OpSig(String name, String regex) {
		this.name = name;
		this.regex = regex;
	}

	public String getName() {
		return name;
	}

	public String getRegex() {
		return regex;
	}
}
