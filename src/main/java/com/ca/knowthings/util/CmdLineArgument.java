/*
 * Describes one command-line option: a one-character tag, a long tag, an argument word whose
 * presence means the option takes a value, and a help description. Subclasses turn the value text
 * into T through asObject and may reject it first through validate. CmdLineArgumentSet calls both
 * while parsing, and getValue later reads the stored value back from a parsed Argument. toString
 * renders the help entry that usage prints.
 */
package com.ca.knowthings.util;

import java.text.BreakIterator;
import java.util.StringTokenizer;

public abstract class CmdLineArgument<T>
{
    public static final char NO_SHORT_FORM = ' ';

    private char   shortTag;
    private String longTag;
    private String argumentWord;
    private String description;

    public CmdLineArgument(char shortTag, String longTag, String argumentWord, String description) {
        this.shortTag     = shortTag;
        this.longTag      = longTag;
        this.argumentWord = argumentWord;
        this.description  = description;
    }

    public char getShortForm() {
        return shortTag;
    }

    public String getLongForm() {
        return longTag;
    }

    public String getArgumentWord() {
        return argumentWord;
    }

    public String getDescription() {
        return description;
    }

    public boolean isArgumentNeeded() {
        return argumentWord != null;
    }

    /**
     * Returning null accepts the text; any other string is thrown by the parser as the error
     * message.
     */
    public String validate(String text) {
        return null;
    }

    public abstract T asObject(String text);

    /**
     * Takes the first parsed occurrence of this spec, or null if the option was not given.
     */
    public T getValue(CmdLineArgumentHandler handler) {

        CmdLineArgumentHandler.Argument argument = handler.getArgument(this);
        return argument == null ? null : getValue(argument);
    }

    public T getValue(CmdLineArgumentHandler.Argument argument) {
        if (argument == null) {
            return null;
        }
        // The stored value is cast unchecked to T, so it must come from this same spec.
        if (!equals(argument.getArgument())) {
            throw new IllegalArgumentException("This specification does not represent the argument given.");
        }
        return (T) argument.getValue();
    }

    /**
     * Example: short tag a, argument word <AVD Name> and long tag avdName give "       -a <AVD
     * Name>, --avdName=<AVD Name>" on one line, since the short part is already 20 characters and
     * needs no padding to 14. The description follows, wrapped at 65 columns with a 14-space
     * indent.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String nl = System.getProperty("line.separator");
        final String lead = "              ";  // 14 spaces
        buffer.append("       ");
        if (shortTag != NO_SHORT_FORM) {
            buffer.append('-').append(shortTag);
            if (argumentWord != null) {
                buffer.append(' ').append(argumentWord);
                if (buffer.length() < lead.length()) {
                    while (buffer.length() < lead.length()) {
                        buffer.append(' ');
                    }
                } else if (longTag == null) {
                    buffer.append(nl).append(lead);
                }

            }
        }
        if (longTag != null) {
            if (shortTag != NO_SHORT_FORM) {
                buffer.append(", ");
            }
            buffer.append("--").append(longTag);
            if (argumentWord != null) {
                buffer.append('=').append(argumentWord);
            }
            buffer.append(nl);
        }
        wrapLines(getDescription(), 65, lead, buffer, nl);

        return buffer.toString();
    }

    private static void wrapLines(String text, int columns,
                                  String prefix, StringBuilder buffer, String nl) {
        // StringTokenizer skips empty tokens, so blank lines in the text are dropped; a line
        // separator goes between lines but not after the last.
        StringTokenizer tokenizer = new StringTokenizer(text, "\n");
        while (tokenizer.hasMoreTokens()) {
            if (prefix != null) {
                buffer.append(prefix);
            }

            wrapLine(tokenizer.nextToken(), columns, prefix, buffer, nl);
            if (tokenizer.hasMoreTokens()) {
                buffer.append(nl);
            }
        }
    }

    private static void wrapLine(String text, int columns,
                                 String prefix, StringBuilder buffer, String nl) {
        // Line-break pieces keep their trailing spaces. A piece that would pass the column limit
        // starts a new prefixed line, and a piece longer than the limit is written whole on its
        // own line. The prefix is not counted toward columns.
        BreakIterator bi = BreakIterator.getLineInstance();
        bi.setText(text);
        int start = bi.first();
        int used = 0;
        int end = bi.next();
        while (end != BreakIterator.DONE) {
            String piece = text.substring(start, end);
            int length = end - start;
            if (used + length > columns) {
                buffer.append(nl);
                if (prefix != null) {
                    buffer.append(prefix);
                }
                used = 0;
            }
            buffer.append(piece);
            used += length;
            start = end;
            end = bi.next();
        }
    }

    static final String wrapLines(String text, int columns) {
        StringBuilder buffer = new StringBuilder();
        String nl = System.getProperty("line.separator");
        wrapLines(text, columns, null, buffer, nl);
        return buffer.toString();
    }

    public static final class Help
        extends FlagArgument {

        public Help() {
            this("Displays this help text.");
        }

        public Help(String description) {
            super('h', "help", description);
        }
    }
}
