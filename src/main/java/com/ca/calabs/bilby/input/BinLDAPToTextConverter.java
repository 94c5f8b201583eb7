/*
 * Converts an interaction library whose message data holds BER-encoded LDAP bytes into one whose
 * messages hold the text of each decoded LDAPMessage. convert rebuilds every interaction with its
 * request and all its responses passed through convertMessage. Interaction order, response order,
 * and each message's source and destination are kept. main reads a JSON pairs file with ILibIO,
 * converts it and writes the result back out as JSON pairs.
 */
package com.ca.calabs.bilby.input;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.util.StringUtil;
import com.sun.ldap.protocol.LDAPMessage;
import com.sun.slamd.asn1.ASN1Reader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BinLDAPToTextConverter
{

    /**
     * Convert the library 
     * @param binldaplib
     * @return
     */
    public InteractionLibrary convert (InteractionLibrary binldaplib)
            throws Exception
    {
        // Presized to the library size; interactions are appended in the order getInteractions
        // returns them.
        List<Interaction> txttrans = new ArrayList<>(binldaplib.size());

        for (Interaction t : binldaplib.getInteractions())
        {
            Message binrq = t.getRequest();
            Message txtrq = convertMessage(binrq);

            List<Message> binrsps = t.getResponses();
            List<Message> txtrsps = new ArrayList<>(binrsps.size());

            for (Message binrp : binrsps)
            {
                Message txtrp = convertMessage(binrp);
                txtrsps.add(txtrp);
            }

            // New Interaction objects are built, so the input library's messages are not modified.
            Interaction txttran = new Interaction(txtrq, txtrsps);

            txttrans.add(txttran);

        }

        return new FullILib(txttrans);
    }

    /**
     * Convert the message.
     * @param binmsg
     * @return
     */
    public Message convertMessage (Message binmsg) throws Exception
    {

        // The message data is a char sequence that StringUtil turns back into the raw bytes before
        // decoding.
        byte[] mbytes =
                StringUtil.charsToBytes(binmsg.getData());

        String txtstr;
        
        // Null or empty data yields an empty text message rather than a decode error. readElement
        // is called once, so only the first ASN.1 element in the bytes is decoded and any bytes
        // after it are not read.
        if(mbytes!=null && mbytes.length>0) {
            //Create a stream and decode ...
            InputStream bis = new ByteArrayInputStream(mbytes);
            ASN1Reader asn1 = new ASN1Reader(bis);
    
            LDAPMessage mldap =
                    LDAPMessage.decode(asn1.readElement());
    
            asn1.close();
            bis.close();
    
            bis.close();
    
            // The text form is exactly what LDAPMessage.toString produces.
            txtstr = mldap.toString();
        }
        else {
            //Create an empty string value
            txtstr = "";
        }

        String src = binmsg.getSource();
        String dest = binmsg.getDestination();

        Message txtmsg = new Message(src, dest, txtstr);
        
        return txtmsg;

    }
    
    public static void main(String[] args) throws Exception
    {
        // args[0] is the input library and args[1] the output path; with fewer arguments, array
        // indexing throws before any file is read.
        String infile = args[0];
        String outfile = args[1];
        
        //Read the interaction library
        InteractionLibrary binlib = ILibIO.readJsonPairsAsILib(infile);

        //Now converty the bin lib params
        BinLDAPToTextConverter converter    = new BinLDAPToTextConverter();
        InteractionLibrary txtlib      = converter.convert(binlib);
        
        //Now output the text library
        ILibIO.outputILibAsJsonPairs(outfile, txtlib);
    }
}
