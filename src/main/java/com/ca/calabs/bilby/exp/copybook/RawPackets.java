package com.ca.calabs.bilby.exp.copybook;

/**
 * Fixed framing of the generated IPIC messages: the header put before each request and each
 * response, and the response footer. The generator and the validator read the same constants,
 * so only their lengths and content need to agree with each other.
 */
public class RawPackets {

    public static final char[] IPIC_RQ_HEADER = "IPIC-RQ-HDR:".toCharArray();

    public static final char[] IPIC_RSP_HEADER = "IPIC-RSP-HDR:".toCharArray();

    public static final char[] IPIC_RSP_FOOTER = ":IPIC-RSP-END".toCharArray();
}
