/*
 * Combines a separate Requestor and Responder into one BidirectionalGenerator by forwarding each
 * call to one of them. play, stop and listener registration go to the requestor. Response
 * generation, matching settings, metadata and configuration go to the responder. The class holds
 * no state beyond the two delegates, so their behaviour is exactly what callers see.
 */
package com.ca.calabs.bilby.active;

import com.ca.calabs.bilby.AnalysisMetaData;
import com.ca.calabs.bilby.MatchingNode;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Responder;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.factory.BilbyParams;

import java.util.List;

public class StatelessBidirectionalGenerator implements  BidirectionalGenerator {
	private static final long serialVersionUID = 758131563458888306L;
	/**
	 * Neither delegate is checked in the constructor; a null one only causes a
	 * NullPointerException when a method routed to it is called.
	 */
	Requestor requestor;
    Responder responder;
    
    public StatelessBidirectionalGenerator(Requestor requestor,Responder responder) {
        super();
        this.requestor = requestor;
        this.responder = responder;
    }

    @Override
    public void play() {
        requestor.play();
    }

    @Override
    public void addRequestListener(RequestListener listener) {
        requestor.addRequestListener(listener);
    }

    @Override
    public void stop() {
        requestor.stop();
    }
    @Override
    public List<Message> generateResponse(Message rq) {
        return responder.generateResponse(rq);
    }
    @Override
    public List<MatchingNode> getMatchingNodes() {
        return responder.getMatchingNodes();
    }
    @Override
    public Transformation getTransformer() {
        return responder.getTransformer();
    }
    @Override
    public AnalysisMetaData getMetaData() {
        return responder.getMetaData();
    }
    @Override
    public void setDefaultResponse(List<Message> rsps) {
        responder.setDefaultResponse(rsps);
    }
    @Override
    public void setMatchThreshold(double thresh) {
        responder.setMatchThreshold(thresh);
    }
    @Override
    public List<Message> getDefaultResponse() {
        return responder.getDefaultResponse();
    }
    @Override
    public double getMatchThreshold() {
        return responder.getMatchThreshold();
    }
    @Override
    public BilbyParams getConfig() {
        return responder.getConfig();
    }
    @Override
    public void removeRequestListener(RequestListener listener) {
        requestor.removeRequestListener(listener);
    }


}
