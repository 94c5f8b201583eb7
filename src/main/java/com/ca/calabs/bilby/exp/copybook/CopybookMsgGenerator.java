package com.ca.calabs.bilby.exp.copybook;

import com.ca.calabs.bilby.exp.copybook.CopybookDef.CopybookField;
import com.ca.calabs.bilby.input.ILibIO;
import com.cedarsoftware.util.io.JsonReader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds request/response text pairs. Responses are cached by the value of the key field, so
 * requests with the same key get the same response body.
 */
public class CopybookMsgGenerator {
    final CopybookDef reqdef;
    final CopybookDef respdef;
    final RandomDataSource datasource;
    final List<int[]> magicStrings;
    final String encoding;
    final char filler;
    final int key;
    
    /**
     * Maps key field value to the response before magic strings are applied. It is transient, so
     * it is not part of the serialised state.
     */
    transient Map<String,String> keyedMsgs=new HashMap<String, String>();
    
    /**
     * @param req
     * @param resp
     * @param rd
     * @param magicStrings
     * @param key
     * @param encoding
     * @param filler 
     */
    public CopybookMsgGenerator(CopybookDef req, CopybookDef resp, RandomDataSource rd, List<int[]> magicStrings, int key, String encoding, char filler) {
	super();
	this.reqdef = req;
	this.respdef=resp;
	this.datasource=rd;
	this.magicStrings = magicStrings;
	this.encoding=encoding;
	this.filler=filler;
	this.key=key;
    }


    /**
     * @return element 0=request, element 1=response
     */
    String[] generateTransaction() {
	String[] trans = new String[2];
	List<CopybookField> fields = reqdef.getFields();
	StringBuffer reqbuf=new StringBuffer();
	reqbuf.append(RawPackets.IPIC_RQ_HEADER);
	// Magic string offsets are relative to the header ends; these lengths shift them into the full
	// messages.
	int rqhdr_off=RawPackets.IPIC_RQ_HEADER.length; //todo get this another way
	int rsphdr_off=RawPackets.IPIC_RSP_HEADER.length; //todo get this another way
	String keystr=null;
	for(int i=0;i<fields.size();i++) {
	    CopybookField fld=fields.get(i);
	    String genfield = datasource.generateReqField(i);
	    reqbuf.append(genfield);
	    // Example: length 5 and value "ab" append 3 filler chars. A value longer than the field
	    // gives negative padding, so it is appended whole and later fields shift right.
	    int padding=fld.getLength()-genfield.length();
	    while(padding-->0)
		reqbuf.append(this.filler);
	    // If key is not a valid field index, keystr stays null, and every request shares the one
	    // response cached under the null key.
	    if (i==this.key) {
		keystr=genfield;
	    }
	}
	trans[0]=reqbuf.toString();
	
	//setup stunted response
	String prevresponse=keyedMsgs.get(keystr);
	StringBuffer respbuf;
	if (prevresponse==null) {
	    fields = respdef.getFields();
	    respbuf = new StringBuffer();
	    respbuf.append(RawPackets.IPIC_RSP_HEADER);
	    for(int i=0;i<fields.size();i++) {
		CopybookField fld=fields.get(i);
		String genfield = datasource.generateRespField(i);
		respbuf.append(genfield);
		int padding=fld.getLength()-genfield.length();
		while(padding-->0)
		    respbuf.append(this.filler);
	    }
	    keyedMsgs.put(keystr, respbuf.toString());
	} else {
	    // The cache holds the response without magic strings, so each transaction copies its own
	    // request bytes in below.
	    respbuf=new StringBuffer(prevresponse);
	}

	//magic strings
	for(int[] ms : magicStrings) {
	    // Example: {0,8,390} copies request chars H..H+7 over response chars R+390..R+397, where H
	    // and R are the header lengths. substring throws if the request is shorter than that.
	    String sub = reqbuf.substring(rqhdr_off+ms[0],rqhdr_off+ms[0]+ms[1]);
	    //TODO - throw a warning if sub is too long or two short?
	    respbuf.replace(rsphdr_off+ms[2],rsphdr_off+ms[2]+ms[1],sub);
	}
	trans[1]=respbuf.toString();
	return trans;
    }
    
    /**
     * @param msgfile
     * @param trans
     * @param sourceIP
     * @param destIP
     * @param protocol
     * @param delimeter
     * @throws IOException
     */
    private final void outputMsgs(String msgfile, List<String[]> trans, String sourceIP, String destIP, String protocol, char delimeter) throws IOException {
	// Writes one line per transaction: source, destination, protocol, request, the delimiter, then
	// the addresses reversed, protocol, response, all encoded with the given encoding.
	FileOutputStream fos=new FileOutputStream(msgfile);
	for(int i=0;i< trans.size();i++) {
	    StringBuffer line=new StringBuffer();
	    line.append(sourceIP+"\t");
	    line.append(destIP+"\t");
	    line.append(protocol+"\t");
	    line.append(trans.get(i)[0]);
	    line.append(delimeter);
	    line.append(destIP+"\t");
	    line.append(sourceIP+"\t");
	    line.append(protocol+"\t");
	    line.append(trans.get(i)[1]);
	    line.append('\n');
	    fos.write(line.toString().getBytes(encoding));
	}
	
    }
    
    /**
     * @param args
     *            args[0]= copybook file in json JSON encoding.
     *            args[1]= RandomImputData file in JSON encoding.
     *            args[2]= number of messages to generate.
     *            args[3]= destination message file
     * @throws IOException 
     * @throws Exception 
     */
    public static void main(String[] args) throws IOException, Exception {
	String sourceIP="10.1.1.2";
	String destIP="10.1.1.3";
	String protocol="CICSIPIC";
	char delimeter='#';
	String cbookfile=args[0];
	String rdfile=args[1];
	int nmsgs=Integer.parseInt(args[2]);
	String msgfile=args[3];
	
	FileInputStream fis=new FileInputStream(cbookfile);
	JsonReader jr= new JsonReader(fis);
	CopybookDef cicsdef=(CopybookDef)jr.readObject();
	jr.close();

	fis=new FileInputStream(rdfile);
	jr= new JsonReader(fis);
	RandomDataSource rd=(RandomDataSource)jr.readObject();
	jr.close();
	
	List<int[]> magic_strings=new ArrayList<int[]>();
	magic_strings.add(new int[] {0,8,0}); // first 8 characters are copied to location 0
	magic_strings.add(new int[] {8,1,8}); // character at 8 is copied to location 8
	magic_strings.add(new int[] {0,8,390}); // first 8 characters are copied to location 390
	// The same copybook describes request and response. Key 0 makes the first request field select
	// the cached response, and space is the padding filler.
	CopybookMsgGenerator cmg=new CopybookMsgGenerator(cicsdef,cicsdef,rd,magic_strings,0,"UTF-8",' ');
	List<String[]> trans = new ArrayList<String[]>(nmsgs);
	for(int i=0;i<nmsgs;i++) {
	    trans.add(cmg.generateTransaction());
	}
	ILibIO.outputJsonPairs(msgfile, trans);
    }

}
