/*
 * Decides group membership from associations. A description belongs when any of its associations
 * of the configured type has a label that the group's pattern matches in full.
 */
package com.ca.calabs.vat;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;

public class AssocGroupDefn extends GroupDefn
{
    private String assoctype; 

    public AssocGroupDefn(String groupname, String assoctype, 
		    String regEx)
    {
	super(groupname, regEx); 
	this.assoctype = assoctype; 
    }

    public boolean isOfGroup(MetaDesc desc)
    {
	Set assocs = desc.getAssoc(this.assoctype); 
	// An empty association set skips the loop and gives false; matches() needs the whole label to
	// match, not just a part of it.
	for (Iterator i = assocs.iterator(); i.hasNext(); ) 
	{
	    MetaDesc m = (MetaDesc) i.next(); 
	    Matcher m2 = this.pattern.matcher(m.getLabel());
	    if (m2.matches())
	    {
		return true; 
	    }
	}

	return false;
    }

    public String getField() { return this.assoctype; } 
}
