/*
 * Stand-in for part of an LDAP/ASN.1 library that no package registry serves, written for this
 * project from what exp/BinLDAPValidator and input/BinLDAPToTextConverter call. The decoding
 * itself is handed on to the UnboundID LDAP SDK.
 */
package com.sun.ldap.protocol;

import java.util.HashMap;
import java.util.Map;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * A decoded LDAP message.
 */
public class LDAPMessage {

    private static final Map<Byte, String> NAMES = new HashMap<Byte, String>();
    static {
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_BIND_REQUEST, "Bind Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_BIND_RESPONSE, "Bind Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_UNBIND_REQUEST, "Unbind Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_SEARCH_REQUEST, "Search Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_SEARCH_RESULT_ENTRY, "Search Result Entry");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_SEARCH_RESULT_REFERENCE, "Search Result Reference");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_SEARCH_RESULT_DONE, "Search Result Done");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_MODIFY_REQUEST, "Modify Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_MODIFY_RESPONSE, "Modify Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_ADD_REQUEST, "Add Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_ADD_RESPONSE, "Add Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_DELETE_REQUEST, "Delete Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_DELETE_RESPONSE, "Delete Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_MODIFY_DN_REQUEST, "Modify DN Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_MODIFY_DN_RESPONSE, "Modify DN Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_COMPARE_REQUEST, "Compare Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_COMPARE_RESPONSE, "Compare Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_ABANDON_REQUEST, "Abandon Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_EXTENDED_REQUEST, "Extended Request");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_EXTENDED_RESPONSE, "Extended Response");
        name(com.unboundid.ldap.protocol.LDAPMessage.PROTOCOL_OP_TYPE_INTERMEDIATE_RESPONSE, "Intermediate Response");
    }

    private static void name(byte type, String name) {
        NAMES.put(type, "LDAP " + name);
    }

    private final com.unboundid.ldap.protocol.LDAPMessage message;

    private LDAPMessage(com.unboundid.ldap.protocol.LDAPMessage message) {
        this.message = message;
    }

    /**
     * @throws LDAPException when the element is not an LDAP message
     */
    public static LDAPMessage decode(ASN1Element element) throws LDAPException {
        return new LDAPMessage(com.unboundid.ldap.protocol.LDAPMessage.decode(element));
    }

    public int getMessageID() {
        return message.getMessageID();
    }

    public ProtocolOp getProtocolOp() {
        return new ProtocolOp(NAMES.get(message.getProtocolOpType()));
    }

    /**
     * The operation's name, one "Message ID" line, then the operation's details.
     */
    @Override
    public String toString() {
        return getProtocolOp().getProtocolOpType() + "\n"
                + "    Message ID:  " + getMessageID() + "\n"
                + "    " + message.getProtocolOp() + "\n";
    }
}
