/*
 * Holds the option specs a program accepts and any usage text. parse splits raw tokens into long
 * options (--tag or --tag=value), clusters of short options (-abc, whose last letter may take the
 * next token as its value) and bare words. It checks and converts each option and appends it, in
 * order, to the caller's list. usage prints the configured usage blocks and then every spec they
 * did not name.
 */
package com.ca.knowthings.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CmdLineArgumentSet
{
    /**
     * Added to each set built with showVersion true.
     */
    public static final CmdLineArgument VERSION_ARGUMENT =
        new FlagArgument(CmdLineArgument.NO_SHORT_FORM, "version",
                         "Print version and exit.");

    public static final String[] ALL_ARGUMENTS = new String[0];

    private List<CmdLineArgument> arguments;

    private int maxFreeArgumentCount;

    /**
     * Each entry is either a String[] or a CmdLineArgument[], kept in call order; usage tells them
     * apart by the array's runtime type. Null until the first addUsage.
     */
    private List<Object[]> usageOrder;

    /**
     * False by default, so an unknown tag makes parse throw; when true, unknown tags are skipped
     * silently.
     */
    private boolean ignoreExtraArguments;

    public CmdLineArgumentSet(CmdLineArgument... arguments) {
        this(0, true, arguments);
    }

    public CmdLineArgumentSet(int maxFreeArgumentCount,
                              CmdLineArgument... arguments) {
        this(maxFreeArgumentCount, true, arguments);
    }

    public CmdLineArgumentSet(int maxFreeArgumentCount,
                              boolean supportSecurity,
                              CmdLineArgument... arguments) {
        this(maxFreeArgumentCount, supportSecurity, true, arguments);
    }

    public CmdLineArgumentSet(int maxFreeArgumentCount,
                              boolean supportSecurity,
                              boolean showVersion,
                              CmdLineArgument... arguments) {

        this.maxFreeArgumentCount = maxFreeArgumentCount;
        this.arguments = new ArrayList<CmdLineArgument>(Arrays.asList(arguments));
        this.usageOrder = null;

        if (showVersion) {
            this.arguments.add(VERSION_ARGUMENT);
        }
    }

    public List<?> getArguments() {
        return arguments;
    }

    public void addUsage(String... lines) {
        if (usageOrder == null) {
            usageOrder = new ArrayList<Object[]>();
        }
        usageOrder.add(lines);
    }

    public void addUsage(CmdLineArgument... args) {
        if (usageOrder == null) {
            usageOrder = new ArrayList<Object[]>();
        }
        usageOrder.add(args);
    }

    /**
     * "-" alone and "--" are rejected. When a short cluster uses the next token as its value, the
     * loop skips that token, so "-a -r" takes "-r" as the value of -a. A bare word is refused once
     * maxFreeArgumentCount words are held, so a limit of 0 refuses every bare word.
     */
    void parse(String[] args, List<CmdLineArgumentHandler.Argument> specified,
                      List<String> freeForm) {
        for (int loop = 0; loop < args.length; loop++) {
            String argument = args[loop];
            int length = argument.length();
            if (argument.startsWith("-")) {
                if (length == 1 || "--".equals(argument)) {
                    throw new IllegalArgumentException("Unknown argument "
                        + argument + " found.");
                }
                if (argument.charAt(1) == '-') {
                    parseLongForm(argument.substring(2), specified);
                } else {
                    if (parseShortForm(argument.substring(1), args, loop,
                                       specified)) {
                        ++loop;
                    }
                }
            } else {
                if (freeForm.size() == maxFreeArgumentCount) {
                    throw new IllegalArgumentException("Too many arguments specified: "
                        + argument);
                }
                freeForm.add(argument);
            }
        }
    }

    private void parseLongForm(String argument,
                               List<CmdLineArgumentHandler.Argument> specified) {
        int p = argument.indexOf('=');
        String tag = (p < 0 ? argument : argument.substring(0, p)).trim();
        String value = p < 0 ? null : argument.substring(p + 1).trim();

        CmdLineArgument arg = find(tag);
        if (arg == null) {
            if (!isIgnoreExtraArguments()) {
                throw new IllegalArgumentException("Unsupported argument \"--"
                    + tag + "\" found.");
            }
        } else {
            storeArgument(arg, value, "--" + tag, specified);
        }
    }

    private CmdLineArgument find(String tag) {
        for (CmdLineArgument arg : arguments) {
            // A spec with no long tag never matches, since equals(null) is false.
            if (tag.equals(arg.getLongForm())) {
                return arg;
            }
        }
        return null;
    }

    /**
     * Each character is a separate option, and only the last may take a value, from the following
     * token. A value-taking option earlier in the cluster, or one at the very end of args, gets
     * null and fails as missing, so "-aNAME" fails for -a rather than taking NAME. Returns true
     * only when the following token was used.
     */
    private boolean parseShortForm(String argument, String[] args, int index,
                                   List<CmdLineArgumentHandler.Argument> specified) {
        int length = argument.length();
        final int last = length - 1;
        boolean result = false;

        for (int loop = 0; loop < length; loop++) {
            char ch = argument.charAt(loop);

            CmdLineArgument arg = find(ch);
            if (arg == null) {
                if (!isIgnoreExtraArguments()) {
                    throw new IllegalArgumentException("Unsupported argument \"-"
                        + ch + "\" found.");
                }
            } else {
                if (arg.isArgumentNeeded()) {
                    String value = loop < last ? null :
                                   index < args.length - 1 ? args[index + 1] :
                                   null;
                    storeArgument(arg, value, "-" + ch, specified);
                    result = value != null;
                } else {
                    storeArgument(arg, null, "-" + ch, specified);
                }
            }
        }
        return result;
    }

    private CmdLineArgument find(char tag) {
        for (CmdLineArgument arg : arguments) {
            if (tag == arg.getShortForm()) {
                return arg;
            }
        }
        return null;
    }

    /**
     * Checks that a value is present exactly when the spec takes one, then runs validate and
     * asObject on it; a flag is stored with a null value and never reaches asObject.
     */
    private void storeArgument(CmdLineArgument arg, String value, String tag,
                               List<CmdLineArgumentHandler.Argument> specified) {

        if (arg.isArgumentNeeded()) {
            if (value == null) {
                throw new IllegalArgumentException("Missing value for the \"" +
                                                   tag + "\" parameter.");
            }
        } else {
            if (value != null) {
                throw new IllegalArgumentException("Value not allowed for the \"" +
                                                   tag + "\" parameter.");
            }
        }

        Object object = value;

        if (value != null) {
            String message = arg.validate(value);
            if (message != null) {
                throw new IllegalArgumentException(message);
            }
            object = arg.asObject(value);
        }

        specified.add(new CmdLineArgumentHandler.Argument(arg, object));
    }

    public void usage() {
        // Starts from every spec and removes those printed by argument blocks, so the final loop
        // prints each remaining one once, in registration order.
        List<?> notReferenced = new ArrayList(arguments);

        if (usageOrder != null) {
            for (Object[] objects : usageOrder) {
                boolean isString = objects instanceof String[];

                for (Object object : objects) {
                    if (isString) {
                        // String lines are wrapped at 79 columns and a blank line follows the
                        // whole block, whereas each spec in an argument block is followed by its
                        // own blank line.
                        object = CmdLineArgument.wrapLines(object.toString(), 79);
                    }
                    System.out.println(object);
                    if (!isString) {
                        notReferenced.remove(object);
                        System.out.println();
                    }
                }
                if (isString) {
                    System.out.println();
                }
            }
        }

        for (Object arg : notReferenced) {
            System.out.println(arg);
            System.out.println();
        }
    }

    public boolean isIgnoreExtraArguments() {
        return ignoreExtraArguments;
    }

    public void setIgnoreExtraArguments(boolean ignoreExtraArguments) {
        this.ignoreExtraArguments = ignoreExtraArguments;
    }
}
