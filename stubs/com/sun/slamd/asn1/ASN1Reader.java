/*
 * Stand-in for part of an LDAP/ASN.1 library that no package registry serves, written for this
 * project from what exp/BinLDAPValidator and input/BinLDAPToTextConverter call. The decoding
 * itself is handed on to the UnboundID LDAP SDK.
 */
package com.sun.slamd.asn1;

import java.io.IOException;
import java.io.InputStream;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1StreamReader;

/**
 * Reads BER elements from a stream.
 */
public class ASN1Reader {

    private final ASN1StreamReader reader;

    public ASN1Reader(InputStream in) {
        reader = new ASN1StreamReader(in);
    }

    /**
     * @return the next element, or null at the end of the stream
     */
    public ASN1Element readElement() throws IOException {
        return reader.readElement();
    }

    public void close() throws IOException {
        reader.close();
    }
}
