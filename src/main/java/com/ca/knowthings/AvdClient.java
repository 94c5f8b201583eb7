package com.ca.knowthings;

import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.active.LinearPlaybackRequestor;
import com.ca.calabs.bilby.active.RequestListener;
import com.ca.calabs.bilby.active.Requestor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replays the requests of an interaction library to the system under test over one TCP socket,
 * with the listener below doing each send and receive.
 */
public class AvdClient {

    private static final Logger log = LoggerFactory.getLogger(AvdClient.class.getName());
    private String sutIP;
    private int sutPort;
    private InteractionLibrary iLib;
    private Requestor reqGenerator;
    private NetworkAddressListener requestListener = new NetworkAddressListener();

    private Socket clientSocket;
    // One reader for the socket's whole life, so what it reads ahead is kept for the next request.
    private BufferedReader inFromServer;

    private AvdClient(InteractionLibrary iLib, String sutIP, int sutPort) {
        this.iLib = iLib;
        this.sutIP = sutIP;
        this.sutPort = sutPort;
    }

    public static AvdClient createVirtualDevice(InteractionLibrary iLib, String sutIP, int sutPort) {
        return new AvdClient(iLib, sutIP, sutPort);
    }

    /**
     * Returns false if the library is empty or the socket cannot be opened. The requestor is
     * created once and kept for later starts.
     */
    boolean startVirtualDevice() {
        if (reqGenerator == null) {
            reqGenerator = new LinearPlaybackRequestor(iLib);
        }
        if (iLib.size() < 1) {
            System.out.println("No transactions found for this Adaptive Virtual Device to start connection with SUT at " + sutIP + ":" + sutPort);
            return false;
        }
        log.info("Requestor created");
        reqGenerator.addRequestListener(requestListener);
        log.info("Request listener added");

        // Create socket now with SUT IP and port
        try {
            clientSocket = new Socket(sutIP, sutPort);
            inFromServer = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        } catch (Exception e) {
            log.error("Error occured while creating socket with " + sutIP + ":" + sutPort, e);
            System.out.println("Unable to establish connection with the server at " + sutIP + ":" + sutPort);
            return false;
        }

        // play needs to be after clientSocket creation, As we directly send request from listener class, which uses clientSocket.getOuputstream()
        reqGenerator.play();
        return true;
    }

    void stopVirtualDevice() throws IOException {
        if (clientSocket != null && !clientSocket.isClosed()) {
            clientSocket.close();
        }

        reqGenerator.stop();
        System.out.println("Adaptive Virtual Device is stopped. ");
    }

    // Ensure Socket is closed if its object is garbage collected
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (clientSocket != null && !clientSocket.isClosed()) {
            clientSocket.close();
        }
    }

    public String getResponseFor(String incomingRequest) {
        return null;
    }

    private class NetworkAddressListener implements RequestListener {

        @Override
        public List<Message> sendRequest(Message req, int nResponses, String delim) {
            log.info("In Listener. Message Data:  " + req.getDataAsString());
            System.out.println("Sending:  " + req.getDataAsString());

            String responseFromSUT = null;

            try {
                DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
                byte[] requestToSUT = req.getBytes();
                outToServer.write(requestToSUT);

                // readLine blocks until a newline or the end of the stream. With nResponses of
                // zero nothing is read and the device goes on with the next request.
                for (int i = 0; i < nResponses; i++) {
                    responseFromSUT = inFromServer.readLine();
                    log.info("FROM SERVER: " + responseFromSUT + "\n");
                    System.out.println("Received: " + responseFromSUT + "\n");
                }
                outToServer.flush();

                // Using null to terminate a stream
                // When you get null for response, close streams and terminate virtual device service
                if (nResponses > 0 && responseFromSUT == null) {
                    // Closing a socket's stream also closes the socket, so stopVirtualDevice then
                    // finds it closed.
                    outToServer.close();
                    inFromServer.close();
                    stopVirtualDevice();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void requestsEnded() {
            try {
                stopVirtualDevice();
            } catch (IOException e) {
                log.error("Error while stopping virtual device");
            }
        }

    }

}
