/*
 * Implements RequestListener with no behaviour: sendRequest sends nothing and returns null, and
 * requestsEnded does nothing.
 */
package com.ca.calabs.bilby.active;

import com.ca.calabs.bilby.Message;

import java.util.List;

public class NetworkAddressListener implements RequestListener {
    public NetworkAddressListener() {
        super();
    }

    @Override
    public List<Message> sendRequest(Message req,int nrsp,String delim) {
        return null;
    }

    @Override
    public void requestsEnded() {
    }

}
