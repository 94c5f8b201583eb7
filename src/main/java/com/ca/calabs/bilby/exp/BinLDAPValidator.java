package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.util.StringUtil;
import com.sun.ldap.protocol.LDAPMessage;
import com.sun.slamd.asn1.ASN1Reader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BinLDAPValidator implements Validator {

    @Override
    public byte validate(EvaluationResult result) {

        String genrsp = result.generatedResponse;
        String actrsp = result.expectedResponse;
        String rq = result.incomingRequest;

        // verify the generated response exists or not
        if (genrsp == null) return (5);

        // verify the generated response and the expected response are identical
        if (genrsp.equals(actrsp)) return (1);

        else return parseLDAPMsg(rq, genrsp, actrsp);
    }

    //Function to compare simulator response and expected response messages
    byte parseLDAPMsg(String rq, String genrsp, String actrsp) {
        //Objects of LDAPMessage for the simulator response, actual response and request
        LDAPMessage genldap,actldap, rqldap;

        //Identical if both the simulator response and the actual response are null
        //or both are empty
        if((genrsp == null && actrsp == null)||(genrsp.length() == 0 && actrsp.length() == 0))
            return (1);

        else {
            // Both stay null when the expected response is empty, which leads to status 4 below.
            rqldap = actldap = null;

            if (actrsp != null && actrsp.length() > 0) {
                try {
                    //Parsing the actual response message
                    final byte [] actbytes = StringUtil.charsToBytes(actrsp.toCharArray());
                    InputStream bis = new ByteArrayInputStream(actbytes);
                    ASN1Reader asn1 = new ASN1Reader (bis);
                    // Only the first ASN.1 element is decoded; any bytes after it are ignored.
                    actldap = LDAPMessage.decode(asn1.readElement ( ));
                    asn1.close ( );
                    bis.close ( );

                    //The reference message ID is also taken from the actual response
                    final byte [] rqbytes = StringUtil.charsToBytes(actrsp.toCharArray());
                    bis = new ByteArrayInputStream(rqbytes);
                    asn1 = new ASN1Reader (bis);
                    rqldap = LDAPMessage.decode(asn1.readElement ( ));
                    asn1.close ( );
                    bis.close ( );

                } catch (Exception e) {
                    // A bad expected message aborts the run instead of returning a status, because
                    // the library entry is at fault rather than the generated response.
                    throw new IllegalStateException ("Badly formed actual message in interaction library", e);
                }
            }

            //Parsing the simulator response message
            try {
                final byte [] genbytes = StringUtil.charsToBytes(genrsp.toCharArray());
                InputStream bis = new ByteArrayInputStream(genbytes);
                ASN1Reader asn1 = new ASN1Reader (bis);
                genldap = LDAPMessage.decode(asn1.readElement ( ));
                asn1.close ( );
                bis.close ( );
            } catch (Exception e) {
                // An undecodable generated response is status 5, not an exception.
                return (5);
            }

            // Same protocol op gives 2 or 3, depending on whether the message IDs agree.
            if (actldap != null) {
                if ((genldap.getProtocolOp().getProtocolOpType()).equals(actldap.getProtocolOp().getProtocolOpType())) {
                    if (genldap.getMessageID() == rqldap.getMessageID()) return (2);
                    //message IDs do not match
                    else return (3);
                }
                else {
                    // A Search Result Done where the expected response begins with a Search Result
                    // Entry still counts as the right type.
                    if ((genldap.getProtocolOp().getProtocolOpType()).equals("LDAP Search Result Done") &&
                            (actldap.getProtocolOp().getProtocolOpType()).equals("LDAP Search Result Entry")) {
                        if (genldap.getMessageID() == rqldap.getMessageID()) return (2);
                        //if search result done doesn't have a corresponding search result entry with matching Message ID
                        else return (3);
                    }
                    else return (4);

                }
            }            

            else return (4);
        }
    }
}
