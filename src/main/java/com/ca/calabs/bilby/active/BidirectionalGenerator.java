package com.ca.calabs.bilby.active;

import com.ca.calabs.bilby.Responder;

/**
 * Simple aggregation interface so a responder and a requestor can be tightly bound and packaged.
 */
public interface BidirectionalGenerator extends Responder,Requestor {

}
