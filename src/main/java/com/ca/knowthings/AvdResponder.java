package com.ca.knowthings;

import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.MatchingNode;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.RecordingAnalyser;
import com.ca.calabs.bilby.Responder;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.factory.BilbyParams;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers TCP clients on one port with responses generated from a recorded interaction library,
 * serving one connection at a time.
 */
public class AvdResponder {

    private static final Logger log = LoggerFactory.getLogger(AvdResponder.class.getName());
    private final InteractionLibrary iLib;
    private final int avdServicePort;
    private Responder responder;

    public static AvdResponder createAvdService(final InteractionLibrary iLib, final int avdServicePort) {
        return new AvdResponder(iLib, avdServicePort);
    }

    /**
     * Clustering is turned off, and the matchers are built from the whole library once, here,
     * rather than per request.
     */
    public AvdResponder(final InteractionLibrary iLib, final int avdServicePort) {
        this.iLib = iLib;
        this.avdServicePort = avdServicePort;
        BilbyParams bParams = new BilbyParams();
        bParams.setDoCluster(false);

        List<MatchingNode> nodes = RecordingAnalyser.createWholeLibraryMatchers(iLib, bParams.getMatchingDistanceF());
        Transformation trans = bParams.getTransformation();
        responder = RecordingAnalyser.createResponder(nodes, trans, true);
    }

    /**
     * Blocks while serving and returns true only if the accept loop ends. An accept timeout throws
     * instead.
     */
    public boolean startAvdService() throws IOException {
        runTcpServer();
        return true;
    }

    void runTcpServer() throws IOException {
        //For responding to request
        ServerSocket serverSocket = new ServerSocket(avdServicePort);
        try {
            byte[] inputbuffer = new byte[2024];
            DataOutputStream outToClient;
            // 5 * 60 * 1000 = 300000 ms. If no client connects within five minutes, accept throws
            // SocketTimeoutException and the server stops.
            serverSocket.setSoTimeout(5 * 60 * 1000);
            serverSocket.setReuseAddress(true);

            while (!serverSocket.isClosed()) {

                Socket connectionSocket = serverSocket.accept();
                outToClient = null;
                // Requests are split on CRLF. One scanner serves the whole connection, so requests
                // that arrive in one read are all answered. When the stream ends, hasNext is false
                // and the connection is closed.
                Scanner sc = new Scanner(connectionSocket.getInputStream()).useDelimiter("\r\n");

                // Serves this client until it stops sending. The next client is accepted only after
                // that.
                while (true) {
                    if (connectionSocket.isInputShutdown() || !connectionSocket.isBound() || !connectionSocket.isConnected() || connectionSocket.isClosed()) {
                        System.out.println("Something happened ");
                        break;
                    }

                    if (!sc.hasNext()) break;

                    StringBuilder strB = new StringBuilder();
                    try {
                        // If reading fails, the request stays empty and is still passed to the
                        // responder.
                        // The delimiter is put back, as the recorded requests keep theirs.
                        strB.append(sc.next()).append("\r\n");
                    } catch (Exception e) {
                        log.error("Error receiving request", e);
                        System.out.println("Error receiving request " + e.toString());
                    }

                    String request = strB.toString();
                    log.info("Request received: " + request);
                    System.out.println("Request received: " + request);
                    List<Message> responses = generateOpaqueResponses(request);

                    // Nothing to send back for this request
                    if (responses == null || responses.size() == 0) {
                        continue;
                    }

                    outToClient = new DataOutputStream(connectionSocket.getOutputStream());
                    for (Message response : responses) {
                        // Responses are written as raw bytes, with no delimiter added.
                        outToClient.write(response.getBytes());
                        log.info("REPLIED FROM SERVER: " + response.getDataAsString() + "\n");
                        System.out.println("Sent: " + response.getDataAsString() + "\n");
                        outToClient.flush();
                    }
                }

                if (outToClient != null) {
                    outToClient.close();
                }
                connectionSocket.close();

            }
        } finally {
            // Also when accept times out or the loop fails, so the port is released.
            serverSocket.close();
        }
    }

    /**
     * Generates the responses for a request message using the ODP Responder
     *
     * @param request the request text
     * @return the generated responses, or null if none could be generated
     */
    public List<Message> generateOpaqueResponses(String request) {
        // Returns null when there is no responder or generation fails. Throwable is caught so that
        // a responder failure does not end the server loop.
        Message bilbyrq = new Message(request);
        List<Message> bilbyrps = null;
        if (responder != null) {
            try {
                bilbyrps = responder.generateResponse(bilbyrq);
            } catch (Throwable th) {
                // If there is a failure with the ODP responder then none of the
                // devices will be able to send any responses.
                log.error("There was an error finding response with ODP responder");
            }
        }

        return bilbyrps;
    }

}
