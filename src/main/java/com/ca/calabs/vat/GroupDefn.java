/*
 * Abstract group definition that holds a name and a regular expression compiled once in the
 * constructor; subclasses decide whether a descriptor belongs and which field they test.
 */
package com.ca.calabs.vat;

import java.util.regex.Pattern;

public abstract class GroupDefn {
	
	protected String name;
	protected Pattern pattern;
	
	public GroupDefn(String name, String pattern) {
		this.name = name;
		this.pattern = Pattern.compile(pattern);
	}
	
	public String getName() { return name;}
	
	public Pattern getPattern() { return pattern;}
		
	public abstract boolean isOfGroup(MetaDesc<?> d);
	
	public abstract String getField();
}
