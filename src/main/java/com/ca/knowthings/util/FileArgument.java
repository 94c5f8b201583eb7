/*
 * Option whose value is a file path: asObject and validate both resolve the text through asFile,
 * and validate checks the result against a bitmask of the flags below before the parser converts
 * it.
 */
package com.ca.knowthings.util;

import java.io.File;

public final class FileArgument
    extends CmdLineArgument<File>
{
    public static final int PARENT_FILE_MUST_EXIST = 1;

    public static final int FILE_MUST_EXIST        = 2;

    public static final int FILE_MUST_BE_DIR       = 4;

    public static final int FILE_MUST_BE_FILE      = 8;

    /**
     * Flags combine with |; the combined constants name the usual pairs.
     */
    public static final int FILE_MUST_EXIST_AS_DIR = FILE_MUST_EXIST |
                                                     FILE_MUST_BE_DIR;
    public static final int FILE_MUST_EXIST_AS_FILE = FILE_MUST_EXIST |
                                                    FILE_MUST_BE_FILE;

    private int validationFlags;

    private boolean fileMustExist;
    private boolean fileMustBeDir;

    public FileArgument(char shortTag, String longTag, int validationFlags,
                        String description) {
        // Uses file-name as the argument word, so the option always takes a value.
        this(shortTag, longTag, validationFlags, "file-name", description);
    }

    public FileArgument(char shortTag, String longTag, int validationFlags,
                        String argumentWord, String description) {
        super(shortTag, longTag, argumentWord, description);
        this.validationFlags = validationFlags;
    }

    @Override
    public String validate(String text) {

        File file = asFile(text);
        // The parent is checked before the file itself. The root has no parent and passes.
        if (isSet(PARENT_FILE_MUST_EXIST) && file.getParentFile() != null && !file.getParentFile().isDirectory()) {
            return "The parent directory for the specified file " + file +
                   " does not exist.";
        }
        if (isSet(FILE_MUST_EXIST) && !file.exists()) {
            return "The specified file " + file + " does not exist.";
        }

        // The directory and plain-file checks apply only to an existing path; a missing one passes
        // them unless FILE_MUST_EXIST is also set.
        if (file.exists()) {
            if (isSet(FILE_MUST_BE_DIR) && !file.isDirectory()) {
                return "The specified file " + file + " must be a directory.";
            }
            if (isSet(FILE_MUST_BE_FILE) && file.isDirectory()) {
                return "The specified file " + file + " must not be a directory.";
            }
        }
        return null;
    }

    /**
     * True only when every bit of flag is set: with flags FILE_MUST_EXIST_AS_DIR (2|4 = 6),
     * isSet(2) and isSet(4) are both true.
     */
    private boolean isSet(int flag) {
        return (validationFlags & flag) == flag;
    }

    public File asObject(String text) {
        return asFile(text);
    }

    public static File asFile(String text) {
        File file = new File(text);
        try {
            // Canonical resolution can fail with an IOException; the absolute path is then used
            // instead.
            file = file.getCanonicalFile();
        } catch (Throwable th) {
            file = file.getAbsoluteFile();
        }
        return file;
    }
}
