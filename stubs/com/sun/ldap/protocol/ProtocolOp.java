/*
 * Stand-in for part of an LDAP/ASN.1 library that no package registry serves, written for this
 * project from what exp/BinLDAPValidator and input/BinLDAPToTextConverter call. The decoding
 * itself is handed on to the UnboundID LDAP SDK.
 */
package com.sun.ldap.protocol;

/**
 * The operation an LDAP message carries.
 */
public class ProtocolOp {

    private final String type;

    ProtocolOp(String type) {
        this.type = type;
    }

    /**
     * @return the operation's name, such as "LDAP Bind Request"
     */
    public String getProtocolOpType() {
        return type;
    }
}
