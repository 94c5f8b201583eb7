/*
 * Command-line tool that turns a pcap capture into a device directory under ../avdevices. main
 * parses the pcap, name, IP and port options and checks them. It then picks the target directory:
 * the given name, replacing an existing one after a Y answer, or else the first free avdN. Last,
 * it builds an AvdModeler. createAvdModel reads the pcap into an interaction library for the given
 * server address and writes it as avd.json, with default settings as avd.properties, in that
 * directory.
 */
package com.ca.knowthings;

import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.input.ILibIO2;
import com.ca.calabs.bilby.input.PcapToJsonExtractor;
import com.ca.knowthings.util.CmdLineArgument;
import com.ca.knowthings.util.CmdLineArgumentHandler;
import com.ca.knowthings.util.CmdLineArgumentSet;
import com.ca.knowthings.util.FileArgument;
import com.ca.knowthings.util.PortArgument;
import com.ca.knowthings.util.StringArgument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command modelAVD creates an Adaptive Virtual Device (AVD) from the pcap capture.
 */
public class AvdModeler {

    private static final Logger log = LoggerFactory.getLogger(AvdModeler.class.getName());

    // Defining command line arguments
    private static final FileArgument PCAP_FILE = new FileArgument('f', "pcapFile", FileArgument.PARENT_FILE_MUST_EXIST | FileArgument.FILE_MUST_BE_FILE, "<PCAP file>", "Specifies the path of the pcap file to create a model from.");
    /**
     * Optional; when absent, main picks a sequential avdN name.
     */
    private static final StringArgument AVD_NAME = new StringArgument('a', "avdName", "<AVD Name>",
            "Name of the model, referred as adaptive virtual device (AVD). [OPTIONAL]");
    private static final StringArgument IP = new StringArgument('i', "ip", "<Server IP Address>",
            "IP Address of system under test (SUT)");
    private static final PortArgument PORT = new PortArgument("Port number of the system under test (SUT)");
    /**
     * Holds the help switch and the four options; main matches each parsed argument against these
     * same instances with equals.
     */
    private static final CmdLineArgumentSet CMD_LINE_ARGS = new CmdLineArgumentSet(0, false, false,
            new CmdLineArgument[]{new CmdLineArgument.Help(), PCAP_FILE, AVD_NAME, IP, PORT});
    private static final String HELP_HEADER = "The command modelAVD creates an Adaptive Virtual Device (AVD) from the pcap capture.";
    private static final String USAGE_HEADER = "Usage: \n";
    private static final String SYNTAX_HEADER1 = "   modelAVD.sh -f <PCAP file> -i <Server IP Address> -p <Server Port>";
    private static final String SYNTAX_HEADER2 = "   modelAVD.sh --pcapFile=<PCAP file> --ip=<Server IP Address> --port=<Server Port>";
    private static final String SYNTAX_HEADER3 = "   modelAVD.sh -f <PCAP file> -i <Server IP Address> -p <Server Port> -a <AVD Name>";
    private static final String SYNTAX_HEADER4 = "   modelAVD.sh --pcapFile=<PCAP file> --ip=<Server IP Address> --port=<Server Port> --avdName=<AVD Name>";

    // Defining instance variables
    private File pcapfile;
    private String svc_ip;
    private int svc_port;
    private File avdDir;

    /**
     * Takes values that main has already validated; nothing is checked here, and avdDir need not
     * exist yet, as createAvdModel creates it.
     */
    AvdModeler(File pcapfile, String ip, int port, File avdDir) {
        this.pcapfile = pcapfile;
        this.svc_ip = ip;
        this.svc_port = port;
        this.avdDir = avdDir;
    }

    static {
        // Static initializers run in textual order, so CMD_LINE_ARGS already exists here; the six
        // usage lines are added once, when the class loads.
        CMD_LINE_ARGS.addUsage(HELP_HEADER);
        CMD_LINE_ARGS.addUsage(USAGE_HEADER);
        CMD_LINE_ARGS.addUsage(SYNTAX_HEADER1);
        CMD_LINE_ARGS.addUsage(SYNTAX_HEADER2);
        CMD_LINE_ARGS.addUsage(SYNTAX_HEADER3);
        CMD_LINE_ARGS.addUsage(SYNTAX_HEADER4);
    }

    public static void main(String args[]) throws Exception {
        // Use the 'logging.properties' file to configure log4j.
        PropertyConfigurator.configureAndWatch("../logging.properties", 10000);
        // Create a new argument handler object using the CMD_LINE_ARGS set.
        CmdLineArgumentHandler cmdLine = new CmdLineArgumentHandler(CMD_LINE_ARGS, args, true);
        // If the command line argument set does not parse properly then the following check on allOk will fail and lead to
        // a call to System.exit.
        if (!cmdLine.isAllOk()) {
            // Handle any errors in the command line.
            System.exit(0);
        }

        // The pcap file to model.
        File pcapFile = null;

        // Initialise the name
        String avdName = null;

        // Address of the system under test.
        String ip = null;
        // Port of the system under test.
        int port = -1;
        // Arguments and option switches.
        CmdLineArgumentHandler.Argument argument;
        // Iterate through all the raw arguments.
        while ((argument = cmdLine.getNextArgument()) != null) {
            // Each parsed argument is matched against the specs; if an option is repeated, the
            // later value overwrites the earlier one.
            CmdLineArgument<?> spec = argument.getArgument();
            if (PCAP_FILE.equals(spec)) {
                pcapFile = PCAP_FILE.getValue(argument).getAbsoluteFile();
            } else if (AVD_NAME.equals(spec)) {
                avdName = AVD_NAME.getValue(argument);
            } else if (IP.equals(spec)) {
                ip = IP.getValue(argument);
            } else if (PORT.equals(spec)) {
                // port stays at -1 when the option is absent, and the check below uses -1 as that
                // marker.
                port = PORT.getValue(argument);
            }
        }

        // Checks run in this order, and the first failure prints a message and returns from main
        // before anything is created on disk.
        if (pcapFile == null) {
            log.error("AVD transaction source (pcap) has to be provided");
            System.out.println("AVD transaction source (pcap) has to be provided");
            return;
        } else if (ip == null) {
            log.error("IP Address of the system under test is required");
            System.out.println("IP Address of the system under test is required");
            return;
        } else if (port == -1) {
            log.error("Port number of the system under test is required");
            System.out.println("Port number of the system under test is required");
            return;
        } else if (!pcapFile.exists() || !FilenameUtils.isExtension(pcapFile.getName(), "pcap")) {
            // Reached when the file is missing or its extension is not exactly pcap;
            // FilenameUtils.isExtension compares case-sensitively, so capture.PCAP is rejected.
            log.error("This is not a valid pcap file");
            System.out.println("This is not a valid pcap file");
            return;
        }

        // Create a new directory object for saving the AVD and giving it a default name if needed.
        File outputDir = new File("../avdevices").getCanonicalFile();
        // Resolved against the working directory; the mkdirs result is not checked, so a failure
        // shows up only when files are written later.
        outputDir.mkdirs(); // create the directory if it doesn't already exist.

        File avdDir;
        if (avdName != null) {
            avdDir = new File(outputDir, avdName);

            // directoryContains is true only when avdDir exists inside outputDir, so a new name
            // skips the prompt.
            if (FileUtils.directoryContains(outputDir, avdDir)) {
                // AVD already exists
                log.error("A device already exists with the name " + avdName + ". Please enter a different name");
                System.out.println("A device already exists with the name " + avdName + ". Would you like to replace it? (Y/N)");
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                String replaceText = reader.readLine();
                log.info("User entered: " + replaceText);
                // Any answer other than y or Y ends the run without changes.
                if (!replaceText.equalsIgnoreCase("Y")) {
                    System.out.println("Please run the command with a different avd name");
                    return;
                }

                // The old device is removed before the pcap is read, so it stays removed even if
                // createAvdModel then finds no transactions.
                FileUtils.deleteDirectory(avdDir);
            }
        } else {
            // Get the list of all the AVDs starting with "avd"
            File[] files = outputDir.listFiles((d, name) -> name.startsWith("avd"));
            // Name the AVD sequentially and check if it already exists
            avdDir = new File(outputDir, "avd1");

            // Tries avd1, avd2 and so on until a name is free. For example, with avd1 and avd2
            // present (n = 2), i = 2 moves to avd2, i = 3 moves to avd3, and at i = 4 avd3 is
            // free, so the loop breaks. Only n names start with avd, so one of avd1 to avd(n+1) is
            // free before the bound n + 2 is passed.
            for (int i = 2; i <= files.length + 2; i++) {
                if (FileUtils.directoryContains(outputDir, avdDir)) {
                    avdDir = new File(outputDir, "avd" + i);
                } else {
                    break;
                }
            }
        }

        AvdModeler modeler = new AvdModeler(pcapFile, ip, port, avdDir);

        // false only when the pcap yields no transactions for the given address.
        boolean created = modeler.createAvdModel();
        if (created) {
            System.out.println("Adaptive Virtual Device created: " + avdDir.getName() );
        } else {
            System.out.println("Adaptive Virtual Device not created");
        }
    }

    private boolean createAvdModel() throws IOException {
        InetSocketAddress svc_addr = new InetSocketAddress(svc_ip, svc_port);
        // The server address and a CRLF string go to the extractor with the pcap path; CRLF is
        // also the delimiter AvdResponder splits live requests on.
        InteractionLibrary iLib = PcapToJsonExtractor.readPcapAsILib(svc_addr, pcapfile.getPath(), false, "\r\n");
        // Checked before mkdirs, so an empty capture leaves no new directory behind.
        if (iLib.size() < 1) {
            System.out.println("No transactions captured from this pcap for IP " + svc_ip + " and port " + svc_port);
            return false;
        }

        avdDir.mkdirs();
        File iLibFile = new File(avdDir, "avd.json");
        ILibIO2.outputILib(iLibFile.getCanonicalPath(), iLib);
        log.info("Interaction Library created in: " + iLibFile.getAbsolutePath());
        log.info(" file size = " + iLibFile.length());
        File odpConfigFile = getOdpConfigFile();
        log.info("config file: " + odpConfigFile.getAbsolutePath());
        return true;
    }

    private File getOdpConfigFile() throws IOException {
        BilbyParams params = getOdpParams();
        Properties odpProps = params.asProperties();
        // Always written from default BilbyParams, overwriting any avd.properties already in the
        // directory.
        File odpConfigFile = new File(avdDir, "avd.properties");
        FileOutputStream fos = new FileOutputStream(odpConfigFile);
        odpProps.store(fos, "");
        fos.close();
        return odpConfigFile;
    }

    private static BilbyParams getOdpParams() {
        return new BilbyParams();
    }

}
