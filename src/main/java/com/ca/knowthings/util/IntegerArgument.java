package com.ca.knowthings.util;

/**
 * This class encapsulates an integer argument, which must be parseable into an integer.
 */
public class IntegerArgument extends CmdLineArgument<Integer> {
   private int min; //The minimum value that this integer argument accepts. Default is Integer.MIN_VALUE
   private int max; //The maximum value that this integer argument accepts. Default is Integer.MAX_VALUE
   
   /**
    * Public constructor.
    * 
    * @param shortTag The short tag for this argument
    * @param longTag The long tag for this argument. May be null
    * @param argumentWord The word that stands in for the argument (for help purposes). May not be null
    * @param description A description of what this argument does. May be null
    */
   public IntegerArgument(char shortTag, String longTag, String argumentWord, String description) {
   	// With no bounds, any text that parses as an int is accepted.
   	this(shortTag, longTag, argumentWord, Integer.MIN_VALUE, Integer.MAX_VALUE, description);
   }
   
   /**
    * Public constructor.
    * 
    * @param shortTag The character that indicates this argument.
    * @param longTag The string that indicates this argument. May be null.
    * @param argumentWord The word that stands in for the argument (for help purposes). May not be null
    * @param min The minimum value that this integer argument accepts
    * @param max The maximum value that this integer argument accepts
    * @param description A description of what this flag does. May be null
    */
   public IntegerArgument(char shortTag, String longTag, String argumentWord, int min, int max, String description) {
   	super(shortTag, longTag, argumentWord, description);
   	this.min = min;
   	this.max = max;
   }
   
   @Override
   public String validate(String value) {
   	try {
   		int number = Integer.parseInt(value);
   		// The Integer.MIN_VALUE and Integer.MAX_VALUE defaults mean "no bound" on that side. An
   		// out-of-range value is thrown as a NumberFormatException so that it gets the same message
   		// as unparseable text.
   		if((min > Integer.MIN_VALUE && number < min) || (max < Integer.MAX_VALUE && number > max))
   			throw new NumberFormatException();
   		// Returning null means the value is accepted.
   		return null;
   	} catch(NumberFormatException nfe) {
   		// The message names only the bounds that were set. For example, PortArgument (1, 65535)
   		// gets "between 1 and 65535".
   		if(min == Integer.MIN_VALUE && max == Integer.MAX_VALUE)
   			return "The " + getArgumentWord() + " argument must be a number.";
   		else if(max == Integer.MAX_VALUE)
   			return "The " + getArgumentWord() + " argument must be a number greater than or equal to " + min + ".";
   		else if(min == Integer.MIN_VALUE)
   			return "The " + getArgumentWord() + " argument must be a number less than or equal to " + max + ".";
   		else
   			return "The " + getArgumentWord() + " argument must be a number between " + min + " and " + max + ".";
   	}
   }

	@Override
	public Integer asObject(String value) {
		// This expects text that validate accepted. Unparseable text throws NumberFormatException
		// here.
		return new Integer(value);
	}

}
