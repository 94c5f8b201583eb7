/*
 * Plays back a recorded device from the command line, either as a client that connects to a system
 * under test or as a responder serving on a local port. main parses the options against
 * CMD_LINE_ARGS and checks that a directory named by the AVD name exists under ../avdevices,
 * relative to the working directory. It then checks the options each mode needs and builds an
 * AvdRunner, whose constructor reads avd.json and creates only the object for the chosen mode.
 * Only after that does it call start, which uses that object.
 */
package com.ca.knowthings;

import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.input.ILibIO2;
import com.ca.knowthings.util.CmdLineArgument;
import com.ca.knowthings.util.CmdLineArgumentHandler;
import com.ca.knowthings.util.CmdLineArgumentSet;
import com.ca.knowthings.util.FlagArgument;
import com.ca.knowthings.util.PortArgument;
import com.ca.knowthings.util.StringArgument;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvdRunner  {
	
	private static final Logger log = LoggerFactory.getLogger(AvdRunner.class.getName());
	
	private static final StringArgument 	AVD_NAME			= new StringArgument
			('a', "avdName",
					"<AVD Name>", "Name of the AVD to playback");
		
	private static final StringArgument IP				= new StringArgument
			('i', "ip",
					"<Server IP Address>", "IP Address of system under test (SUT)");
	
	private static final PortArgument PORT = new PortArgument(
			"Port number of the SUT to which this AVD would connect");
	
private static final FlagArgument RESPONDER = new FlagArgument(
			'r',
			"responder",
			"Run this AVD as Responder. SUT IP and Port are NOT REQUIRED for this mode.");
	
	private static final PortArgument 	RESPONDER_PORT = new PortArgument
			('s', "respPort",
					"<Responder Port>", 
					"Port number at which the AVD responder would run, and \"serve\" the responses from. Only "
					+ "USED if running as responder, but is OPTIONAL. If not provided, the DEFAULT port used is 8111");
	
	/**
	 * The free-argument limit of 0 makes any word not starting with a dash a parse error, and the
	 * third flag being false keeps --version out of the set; Help is listed first, so it is
	 * printed first among the option descriptions.
	 */
	private static final CmdLineArgumentSet CMD_LINE_ARGS =
			new CmdLineArgumentSet(0, false, false,
					new CmdLineArgument[] {
							new CmdLineArgument.Help (),
							AVD_NAME,
							IP,
							PORT,
							RESPONDER,
							RESPONDER_PORT});

	private static final String HELP_HEADER = "The command runAVD plays back an Adaptive Virtual Device (AVD) and has it stand in for an actual device."; 
	private static final String USAGE_HEADER = "Usage: \n";
	private static final String USAGE_HEADER_CLIENT = "1) To run the AVD as a requester/client device:";
	private static final String USAGE_HEADER_CLIENT_COMMAND1 = "   runAVD.sh -a <AVD name> -i <Server IP Address> -p <Server Port>";
	private static final String USAGE_HEADER_CLIENT_COMMAND2 = "   runAVD.sh --avdName=<AVD name> --ip=<Server IP Address> --port=<Server Port>";
	private static final String USAGE_HEADER_RESPONDER = "2) To run the AVD as a responder device:";
	private static final String USAGE_HEADER_RESPONDER_COMMAND1 = "   runAVD.sh -a <AVD name> -r -s <Responder Port>";
	private static final String USAGE_HEADER_RESPONDER_COMMAND2 = "   runAVD.sh --avdName=<AVD name> --responder --respPort=<Responder Port>";
	
	static {
		// Each string is its own usage block, printed in this order, wrapped at 79 columns and
		// followed by a blank line; no option is named in a block, so all options print afterwards
		// in list order.
		CMD_LINE_ARGS.addUsage(HELP_HEADER);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER_CLIENT);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER_CLIENT_COMMAND1);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER_CLIENT_COMMAND2);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER_RESPONDER);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER_RESPONDER_COMMAND1);
		CMD_LINE_ARGS.addUsage(USAGE_HEADER_RESPONDER_COMMAND2);
	}

	
	/**
	 * Used only in responder mode when no responder port was given.
	 */
	private static final int DEFAULT_SERVICE_PORT = 8111;

	private AvdClient 	avdClient;
	private AvdResponder	  avdResponder;
	/**
	 * Chooses which of the two fields above the constructor fills; the other stays null, and start
	 * and finalize rely on that.
	 */
	private boolean asResponder;

	/**
	 * The library is read first, so a read failure throws IOException before either device object
	 * exists; client arguments are ignored in responder mode and the responder port in client
	 * mode.
	 */
	private AvdRunner (String avdLocation, String systemUnderTestIP, int systemUnderTestPort, boolean asResponder, int avdServicePort)
			throws IOException {
		this.asResponder = asResponder;
		InteractionLibrary iLib = ILibIO2.readILib(avdLocation);

		if(asResponder)
			avdResponder = AvdResponder.createAvdService(iLib, avdServicePort);
		else
			avdClient	= AvdClient.createVirtualDevice(iLib, systemUnderTestIP, systemUnderTestPort);


		log.info("AvdClient created");

	}

	/**
	 * Starts this virtual device.
	 */

	private boolean start() throws IOException{
		// The responder start returns nothing, so responder mode always reports success; only the
		// client's own result can lead main to the failure message.
		if(asResponder)	{
			avdResponder.startAvdService();
			return true;
		} else
			return avdClient.startVirtualDevice();
	}

	/**
	 * Stops this virtual device.
	 */
	protected void finalize()
	throws java.lang.Throwable {
		super.finalize();
		// Only a client is stopped here; in responder mode avdClient was never assigned, hence the
		// null check.
		if (avdClient != null)
			avdClient.stopVirtualDevice();
	}

	public static void main(String[] args) throws Exception{

		// Passing true makes an empty command line print usage and leave isAllOk false; the
		// handler also prints usage when help is asked, and prints its own message on a parse
		// error.
		CmdLineArgumentHandler cmdLine = new CmdLineArgumentHandler(CMD_LINE_ARGS, args, true);
		if (!cmdLine.isAllOk()) {
			// Exits with status 0 for help, empty input and parse errors alike.
			System.exit(0);
		}
		// Relative to the working directory. The file is checked for changes every 10000 ms (10
		// s).
		// Listen for changes in the configuration file.
		PropertyConfigurator.configureAndWatch("../logging.properties", 10000);

	
		String avdName = null;
		String ip = null;
		int port = -1;
		boolean isResponder = false;
		int responderPort = -1;
		
		
		CmdLineArgumentHandler.Argument arg = cmdLine.getNextArgument();
		// Walks the parsed options in command-line order; a repeated option overwrites the earlier
		// value, so the last one wins. Help never reaches this loop, since it leaves isAllOk
		// false.
		for(; arg != null; arg = cmdLine.getNextArgument()) {
			CmdLineArgument<?> spec = arg.getArgument();
			if(AVD_NAME.equals(spec)) {
				avdName		=AVD_NAME.getValue(arg);
			}else if(IP.equals(spec)){
				ip = IP.getValue(arg);
			}
			else if(PORT.equals(spec)){
				port = PORT.getValue(arg);
			}
			else if(RESPONDER.equals(spec)){
				isResponder = true;
			}	
			else if(RESPONDER_PORT.equals(spec)){
				responderPort = RESPONDER_PORT.getValue(arg);
			}	
		}
		
		if(avdName == null){
			log.error("AVD location needed to deploy/run");
			System.out.println("AVD location needed to deploy/run");
			return;
		}
		
		// Only the directory's existence is checked; a missing avd.json inside it is left to the
		// library read in the constructor.
		File avdDir = new File("../avdevices", avdName);
	
		
		if(!avdDir.exists()){
			
			log.error("This is not a valid AVD");
			System.out.println("This is not a valid AVD");
			return;
		
		}
		
		// Responder mode needs no IP or SUT port; client mode needs both, and each failed check
		// returns before any device is built.
		if(isResponder){
			if(responderPort == -1){
				responderPort = DEFAULT_SERVICE_PORT;
				log.error("Port number not entered to run AVD as responder. Using default port "+DEFAULT_SERVICE_PORT);
				System.out.println("Port number not entered to run AVD as responder. Using default port "+DEFAULT_SERVICE_PORT);
			}
		}else{
			if(ip == null){
				log.error("IP Address of the system under test is required");
				System.out.println("IP Address of the system under test is required");
				return;
			}
			if(port == -1){
				
				log.error("Port number of the system under test is required");
				System.out.println("Port number of the system under test is required");
				return;
			}
		}
		
		File avdDocLocation = new File(avdDir, "avd.json");
		
		AvdRunner runner = new AvdRunner(avdDocLocation.getCanonicalPath(), ip, port, isResponder, responderPort);
		if(isResponder) {
			log.info("AVD is now Running as a Responder");
			System.out.println("Adaptive Virtual Device " + avdName + " is now running as a Responder on port " + responderPort);
		}
		
		boolean started = runner.start();
		 
		if(started) {
			log.info("AVD is now Running as Client");
			System.out.println("Adaptive Virtual Device " + avdName + " is now running. " +
					"\nConnected with system under test at " + ip + ":" + port);
		}
		else{
			log.info("Unable to run Adaptive Virtual Device " + avdName);
			System.out.println("Unable to run Adaptive Virtual Device " + avdName);
		}

	
	}

}
