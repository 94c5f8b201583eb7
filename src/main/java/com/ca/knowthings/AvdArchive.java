/*
 * Packs an interaction library file, a properties file built from default BilbyParams, and the
 * AdaptiveVirtualDevice-1.0.jar found on the class path into one zip. createAvdArchive first finds
 * the jar. getOdpConfigFile then writes avd.properties beside the library file. Last, zipThemUp
 * writes all three into ../avdevices/ under the library file's own name, resolved against the
 * working directory. The zip is built in memory and copied to disk only once it is complete.
 */
package com.ca.knowthings;

import com.ca.calabs.bilby.factory.BilbyParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An archive comprises the device JAR, a set of properties for the tool, and the interaction library.
 */
public final class AvdArchive implements Serializable {

    /**
     * Takes the library file path as the first argument; with no arguments, args[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String args[]) throws IOException {
        createAvdArchive(new File(args[0]));
    }

    public static String createAvdArchive(File iLibFile) throws IOException {
        System.out.println("iLib file: " + iLibFile.getAbsolutePath() + "\n");
        AvdArchive archiver = new AvdArchive();
        // find the device jar file among the class path entries
        String odpJar = null;
        // The class path is split on the platform separator, ':' on Unix and ';' on Windows, and
        // each entry is printed.
        for (String url : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // If several entries match, the last one wins.
            if (url.endsWith("AdaptiveVirtualDevice-1.0.jar")) {
                odpJar = url;
            }
            System.out.println("CP entry: " + url);
        }
        System.out.println("\nODP JAR: " + odpJar);
        if (odpJar == null) {
            // Nothing is written without the jar that the archive must hold.
            throw new FileNotFoundException("AdaptiveVirtualDevice-1.0.jar is not on the class path");
        }

        File odpConfigFile = archiver.getOdpConfigFile(iLibFile);
        System.out.println("config file: " + odpConfigFile.getAbsolutePath());
        String zipFile = archiver.zipThemUp(iLibFile, odpConfigFile, odpJar);

        System.out.println("zip file: " + zipFile + ", exists = " + new File(zipFile).exists());
        return zipFile;
    }

    private String zipThemUp(File iLibFile, File odpConfigFile, String odpJar) throws IOException {
        String basePath = "../avdevices/";
        String zipFileName = basePath + iLibFile.getName();

        FileOutputStream fos = new FileOutputStream(zipFileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
        ZipOutputStream zos = new ZipOutputStream(baos);
        this.addToZip(basePath, zos, iLibFile);
        this.addToZip(basePath, zos, odpConfigFile);
        this.addToZip(basePath, zos, new File(odpJar));
        // Closing the zip stream writes the central directory into baos, so baos must not be
        // copied to the file before this.
        zos.close();
        baos.writeTo(fos);
        fos.flush();
        fos.close();
        baos.close();
        return zipFileName;
    }

    private void addToZip(String basePath, ZipOutputStream zos, File toAdd) throws IOException {
        int len;
        if (toAdd.isDirectory()) {
            // Directories are walked recursively. Each entry is named only by the file's own name,
            // so the archive is flat, and two files with the same name make putNextEntry throw a
            // ZipException.
            for (File file : toAdd.listFiles()) {
                addToZip(basePath, zos, file);
            }
        } else {
            FileInputStream fis = new FileInputStream(toAdd);
            String name = toAdd.getName();
            ZipEntry entry = new ZipEntry(name);
            zos.putNextEntry(entry);
            byte[] buffer = new byte[4096];
            while ((len = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            fis.close();
            zos.closeEntry();
        }
    }

    private File getOdpConfigFile(File iLibFile) throws IOException {

        BilbyParams params = getOdpParams();
        Properties odpProps = params.asProperties();
        // If the library file has no parent, getParentFile is null and the properties file lands
        // in the working directory.
        File odpConfigFile = new File(iLibFile.getParentFile(), "avd.properties");
        FileOutputStream fos = new FileOutputStream(odpConfigFile);
        odpProps.store(fos, "");
        fos.close();
        return odpConfigFile;
    }

    private static BilbyParams getOdpParams() {
        return new BilbyParams();
    }
}
