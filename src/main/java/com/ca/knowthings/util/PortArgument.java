package com.ca.knowthings.util;

/**
 * This class represents a specific instance of the IntegerArgument class: the PortArgument
 * class represents a command-line argument that specifies a port - 1 through 65535, inclusive.
 */
public final class PortArgument extends IntegerArgument {
	/**
	 * Constructor.
	 * 
	 * @param description A description of what this argument does
	 */
	public PortArgument(String description) {
		// Fixed tags 'p' and "port". The range is 1 to 65535 inclusive, so 0 and negative ports
		// are rejected.
		super('p', "port", "<Server Port>", 1, 65535, description);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param shortTag The short tag for this argument
	 * @param longTag The long tag for this argument. May be null
	 * @param argumentWord The word that stands in for the argument (for help purposes). May not be null
	 * @param description A description of what this argument does. May be null
	 */
	public PortArgument(char shortTag, String longTag, String argumentWord, String description) {
		// Same port range, but with tags supplied by the caller.
		super(shortTag, longTag, argumentWord, 1, 65535, description);
	}
}
