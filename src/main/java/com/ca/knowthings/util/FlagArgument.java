/*
 * Option that takes no value; the parser refuses any value for it, so asObject is never reached.
 */
package com.ca.knowthings.util;

public class FlagArgument
    extends CmdLineArgument<Object>
{
    public FlagArgument(char shortTag, String longTag, String description) {
        super(shortTag, longTag, null, description);
    }

    @Override
    public Object asObject(String text) {
        throw new UnsupportedOperationException();
    }

}
