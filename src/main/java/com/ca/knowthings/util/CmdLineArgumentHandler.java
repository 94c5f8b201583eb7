/*
 * Parses a raw argument array against a CmdLineArgumentSet as soon as it is constructed. It keeps
 * the recognised options in command-line order and the bare words separately, and decides whether
 * the input is usable and whether help was shown. Afterwards callers either look options up by
 * spec or walk them with the position cursor. getNextArgument, getOptionalArgument and
 * getDependentArguments all advance that cursor, and only reset rewinds it.
 */
package com.ca.knowthings.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CmdLineArgumentHandler
{
    private List<Argument> specified;
    private List<String> freeForm;
    private boolean allOk;
    private int position;
    private boolean m_showHelp;

    public CmdLineArgumentHandler(CmdLineArgumentSet args,
                                  String[] arguments,
                                  boolean emptyShowsHelp) {
        defaultHandler(args, arguments, emptyShowsHelp, true);
    }

    public CmdLineArgumentHandler(CmdLineArgumentSet args,
                                  String[] arguments,
                                  boolean emptyShowsHelp,
                                  boolean printHelp) {
        defaultHandler(args, arguments, emptyShowsHelp, printHelp);
    }

    private void defaultHandler(CmdLineArgumentSet args,
                                String[] arguments,
                                boolean emptyShowsHelp,
                                boolean printHelp) {

        // Cleared only on a parse error, whose message already points the user to --help instead
        // of printing usage.
        boolean showHelp = true;
        specified = new ArrayList<Argument>();
        freeForm = new ArrayList<String>();
        allOk = false;
        SEARCH: {
            if (arguments.length > 0) {
                try {
                    args.parse(arguments, specified, freeForm);
                    allOk = true;
                    for (Argument argument : specified) {
                        // Any Help spec given anywhere marks the input as not OK, so help wins
                        // over every other option.
                        if (argument.getArgument()
                            instanceof CmdLineArgument.Help) {
                            allOk = false;
                            break SEARCH;
                        }
                    }
                } catch (IllegalArgumentException iae) {
                    System.err.println(iae.getMessage());
                    System.err.println();
                    System.err.println("Use --help for help.");
                    showHelp = false;
                }
            } else {
                // With no arguments, input counts as OK only when emptyShowsHelp is false;
                // otherwise help is shown.
                if (!emptyShowsHelp) {
                    allOk = true;
                }
            }
        }

        if (!allOk && showHelp) {
            m_showHelp = true;
            if (printHelp) {
                args.usage();
            }
        }
    }

    public boolean isShowHelp() {
        return m_showHelp;
    }

    public void printUsage(CmdLineArgumentSet args) {
        args.usage();
    }

    public boolean isAllOk() {
        return allOk;
    }

    public boolean isEmpty() {
        return specified.isEmpty() && freeForm.isEmpty();
    }

    /**
     * Returns the first match, so a repeated option yields its first value here.
     */
    public Argument getArgument(CmdLineArgument argument) {
        for (Argument arg : specified) {
            if (argument.equals(arg.getArgument())) {
                return arg;
            }
        }
        return null;
    }

    public boolean hasArgument(CmdLineArgument argument) {
        return getArgument(argument) != null;
    }

    public List<Argument> getArguments() {
        return specified;
    }

    public Argument getNextArgument() {
        return position < specified.size() ? specified.get(position++) : null;
    }

    /**
     * Consumes the next entry only when it matches spec; otherwise position is left unchanged.
     */
    public Argument getOptionalArgument(CmdLineArgument spec) {
        if (position < specified.size()
            && specified.get(position).getArgument().equals(spec)) {
            return specified.get(position++);
        }
        return null;
    }

    /**
     * Consumes consecutive entries whose spec is among requested and stops at the first that is
     * not, stepping position back so that entry stays next. Example: parsed -a, -i, -r with
     * requested AVD_NAME and IP returns those two and leaves -r for getNextArgument. A repeated
     * spec keeps its later value.
     */
    public Map<CmdLineArgument, Object> getDependentArguments(CmdLineArgument... requested) {
        Map<CmdLineArgument, Object> result = new LinkedHashMap<CmdLineArgument, Object>();

        if (requested != null) {
            Argument argument;
            while ((argument = getNextArgument()) != null) {
                boolean found = false;
                for (CmdLineArgument spec : requested) {
                    if (argument.getArgument().equals(spec)) {
                        result.put(argument.getArgument(),
                                   argument.getValue());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    --position;
                    return result;
                }
            }
        }
        return result;
    }

    public void reset() {
        position = 0;
    }

    public List<String> getFreeFormArguments() {
        return freeForm;
    }

    /**
     * value is null for a flag and the asObject result for an option that takes a value.
     */
    public static final class Argument {
        private CmdLineArgument argument;
        /**
         * depending on the argument there may be a value here
         */
        private Object value;

        Argument(CmdLineArgument argument, Object value) {
            this.argument = argument;
            this.value = value;
        }

        public CmdLineArgument getArgument() {
            return argument;
        }

        public Object getValue() {
            return value;
        }

        public String getValueAsString() {
            return value == null ? null : value.toString();
        }
    }

}
