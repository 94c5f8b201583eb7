package com.ca.calabs.bilby.active;

import com.ca.calabs.bilby.Message;

import java.io.Serializable;
import java.util.List;

/**
 * nrsp is the recorded response count for the request; delim comes from the library.
 */
public interface RequestListener extends Serializable {

    /** 
     * Request that a single request message be sent.  Do not expect an immediate response.
     */
    public List<Message> sendRequest(Message req,int nrsp,String delim);
    /**
     * Notification that a series of requests is ended.  
     */
    public void requestsEnded();
}
