/*
 * Grades a generated response against the expected one for a message laid out by a copybook.
 * validate returns 1 on an exact match. When the lengths agree, validateConsistent walks the
 * copybook fields from the end of the response header and rejects alpha fields with broken filler
 * runs. It then checks that the magic-string spans copied from the request, and any mustMatch
 * spans, agree. Offsets are counted from the header sizes set at construction.
 */
package com.ca.calabs.bilby.exp.copybook;

import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.exp.Validator;
import com.ca.calabs.bilby.exp.copybook.CopybookDef.CopybookField;
import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopybookValidator implements Validator {
    private static final Logger log = LoggerFactory.getLogger(CopybookValidator.class);

    int rqhdr_size;
    int rsphdr_size;
    CopybookDef copybook;
    char filler=' ';
    List<int[]> magicStrings;
    /**
     * Entries are {offset, length} spans after the response header, compared between the generated
     * and expected responses; null skips this check.
     */
    List<int[]> mustMatch=null;

    public CopybookValidator() {
	// constructor for use by JSON
    }

    public CopybookValidator(CopybookMsgDesc rspdesc, int rqhdr_size) throws IOException {
	copybook=rspdesc.copybook;
	this.magicStrings = rspdesc.magicStrings;
	// Only the header's length is kept, because copybook fields start right after it.
	this.rsphdr_size=rspdesc.msg_header.length;
	this.rqhdr_size=rqhdr_size;
    }

    public CopybookValidator(CopybookMsgDesc rspdesc, int rqhdr_size, List<int[]> mm) throws IOException {
	this(rspdesc,rqhdr_size);
	this.mustMatch = mm;
    }

    @Override
    public byte validate(EvaluationResult result) {
	String genrsp=result.generatedResponse;
	String actrsp=result.expectedResponse;
	String rq = result.incomingRequest;

	if (genrsp.equals(actrsp))
	    return 1;
	// Differing lengths skip the field checks and fall through to logging both strings.
	if (genrsp.length()==actrsp.length()) {
	    if (validateConsistent (rq,genrsp,actrsp)) {
		return 2;
	    } 
	    // Same length but some check failed.
	    return 4;
	} 
	log.info("expected="+actrsp);
	log.info("actual="+genrsp);
	return 5;
    }

    private boolean validateConsistent(String rq, String genrsp, String actrsp) {
	int idx = rsphdr_size;
	//TODO - we need to detect if the response was too short - we might mis-interpret a partial output as consistent if the next field data with an error
	for(CopybookField field: copybook.getFields()) {
	    int conseqfiller=0;
	    if (field.type==CopybookField.CB_ALPHA) {
		// Stops at the end of genrsp as well as at the field's end, so a short response is scanned
		// only as far as it goes. With filler ' ', "AB  C" fails (two fillers, then a letter),
		// while "A B" and "AB   " pass, since trailing filler never triggers the check.
		for(int eidx=idx;(eidx<(idx+field.length)) && (eidx<genrsp.length());eidx++) {
		    char c=genrsp.charAt(eidx);
		    if (c==filler) {
			conseqfiller++;
		    }
		    else {
			if (conseqfiller>1)
			    return false;
			conseqfiller=0;
		    }
		}
	    }
	    // Advances by the declared length for every type, so non-alpha fields are skipped but
	    // still move the offset.
	    idx=idx+field.length;
	}

	// check any magic strings
	for(int[] ms:magicStrings) {
	    // For {0,8,390}, request characters 0–7 after the request header must equal response
	    // characters 390–397 after the response header; spans past a string's end make substring
	    // throw.
	    String sub1=rq.substring(rqhdr_size+ms[0], rqhdr_size+ms[0]+ms[1]);
	    String sub2=genrsp.substring(rsphdr_size+ms[2], rsphdr_size+ms[2]+ms[1]);
	    if (!sub1.equals(sub2))
		return false;
	}
	// additionaly check fields tht must be consistent (e.g. read keys. or put keys that were not changed
	if (mustMatch!=null) {
	    for(int[] mm:mustMatch) {
		// Same offset in both responses, unlike magic strings, which map request positions to
		// response positions.
		String sub1=genrsp.substring(rsphdr_size+mm[0], rsphdr_size+mm[0]+mm[1]);
		String sub2=actrsp.substring(rsphdr_size+mm[0], rsphdr_size+mm[0]+mm[1]);
		if (!sub1.equals(sub2))
		    return false;
	    }
	}
	return true;
    }

    /**
     * Builds a validator with three magic-string triples from a copybook read as JSON, then writes
     * the validator out as JSON.
     */
    public static final void main(String[] args) throws IOException {
	List<int[]> magic_strings=new ArrayList<int[]>();
	magic_strings.add(new int[] {0,8,0}); // first 8 characters are copied to location 0
	magic_strings.add(new int[] {8,1,8}); // character at 8 is copied to location 8
	magic_strings.add(new int[] {0,8,390}); // first 8 characters are copied to location 390

	
	FileInputStream fis = new FileInputStream("data/exp/cics/cics_cb.json");
	JsonReader jr = new JsonReader(fis);
	CopybookDef cb = (CopybookDef) jr.readObject();
	jr.close();
	fis.close();
	CopybookMsgDesc desc = new CopybookMsgDesc(cb, magic_strings, RawPackets.IPIC_RSP_HEADER, RawPackets.IPIC_RSP_FOOTER);
	
	Validator validator=new CopybookValidator(desc,  RawPackets.IPIC_RQ_HEADER.length);
	FileOutputStream fos=new FileOutputStream("cicsvalidator.json");
	JsonWriter jw=new JsonWriter(fos);
	jw.write(validator);
	jw.close();
	fos.close();
    }
}
