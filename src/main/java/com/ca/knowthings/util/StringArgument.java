/*
 * Defines a command-line argument whose text is kept as a String, with no parsing or conversion.
 */
package com.ca.knowthings.util;

/**
 * This class encapsulates a string command-line argument.
 */
public class StringArgument extends CmdLineArgument<String> {
	public StringArgument(char shortTag, String longTag, String argumentWord, String description) {
		super(shortTag, longTag, argumentWord, description);
	}

	@Override
	public String asObject(String value) {
		// The raw text is returned unchanged.
		return value;
	}
}
