/*
 * Decides group membership from an attribute, whose value must fully match the group's pattern.
 * When the attribute is absent and the configured attribute is "name", the description's label is
 * matched instead. Otherwise the description is not in the group.
 */
package com.ca.calabs.vat;

import java.util.regex.Matcher;

public class AttribGroupDefn extends GroupDefn
{
    public static final String NAME = "name"; 
    private String attrib; 

    public AttribGroupDefn(String groupname, String attrib, 
		    String regEx)
    {
	super(groupname, regEx); 
	this.attrib = attrib; 
    }

    public boolean isOfGroup(MetaDesc desc)
    {
	String val = desc.getAttrib(this.attrib); 

	if (val != null)
        {
	    Matcher m = this.pattern.matcher(val);
	    return m.matches(); 
	}
        else if (NAME.equals(this.attrib))
        {
            Matcher m = this.pattern.matcher(desc.getLabel());
            return m.matches(); 
        }

	return false; 
    }

    public String getField() { return this.attrib; } 
}
