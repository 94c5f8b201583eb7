/*
 * Renders an EvaluationResult as an HTML page with one table per message and one character per
 * cell, coloured where messages differ. It aligns the incoming with the matched request, and the
 * generated response with both the expected and the matched response, and turns each alignment
 * into diff fields. Those fields set bit values in one flag array per string, and genTable maps
 * each flag value to a CSS class defined in the page header. Rows wrap every tablew characters.
 */
package com.ca.calabs.bilby.eval;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AlignmentResult;
import com.ca.calabs.bilby.nw.DiffCalculator;
import com.ca.calabs.bilby.nw.DiffField;
import com.ca.calabs.bilby.nw.FixedAlignment;
import com.ca.calabs.bilby.util.StringUtil;

import java.nio.charset.Charset;
import java.util.List;

public class EvaluationPresenter {
	
	/**
	 * Indices into the flags array built in showAsHTML, one per displayed string.
	 */
	private static final int IN_RQ=0;
	private static final int MATCH_RQ=1;
	private static final int GEN_RSP=2;
	private static final int EXPECT_RSP=3;
	private static final int MATCH_RSP=4;
	
	/**
	 * Bit values that are OR-ed together, so a generated-response character that differs from both
	 * references holds 3 and is shown with the emdiff class.
	 */
	private static final byte EDIFF = 1;
	private static final byte MDIFF = 2;
	
	/**
	 * Must be positive whenever a string is non-empty, because genTable takes i % tablew.
	 */
	private final int tablew;
	private final Charset charset;
	
	public EvaluationPresenter(Charset charset, int tablew) {
		this.charset = charset;
		this.tablew = tablew;
	}
	
	/**
	 * Creates a string representing the evaluation result as an HTML document.
	 * <br>
	 * No checks are performed on the input.
	 */
	public String showAsHTML(EvaluationResult er) {
		StringBuffer sb = new StringBuffer();
		
		addHeader(sb);
		
		// All five strings must be non-null, since toCharArray is called on each.
		String inrq = er.incomingRequest;
		String matchrq = er.matchingRequest;
		String genrsp = er.generatedResponse;
		String expectrsp = er.expectedResponse;
		String matchrsp = er.matchingResponse;
		
		Alignment aligner = new FixedAlignment();
		AlignmentResult rqalign = aligner.align(inrq.toCharArray(), matchrq.toCharArray());
		AlignmentResult ealignres = aligner.align(genrsp.toCharArray(), expectrsp.toCharArray());
		AlignmentResult malignres = aligner.align(genrsp.toCharArray(),matchrsp.toCharArray());
		
		List<DiffField> ediffs = new DiffCalculator().calc(genrsp.toCharArray(), expectrsp.toCharArray(), ealignres);
		List<DiffField> mdiffs = new DiffCalculator().calc(genrsp.toCharArray(), matchrsp.toCharArray(), malignres);
		List<DiffField> rqdiffs = new DiffCalculator().calc(inrq.toCharArray(), matchrq.toCharArray(), rqalign);
		
		// One byte per character; 0 means no difference was marked there.
		byte[][] flags = new byte[5][];
		flags[IN_RQ] = new byte[inrq.length()];
		flags[MATCH_RQ] = new byte[matchrq.length()];
		flags[GEN_RSP] = new byte[genrsp.length()];
		flags[EXPECT_RSP] = new byte[expectrsp.length()];
		flags[MATCH_RSP] = new byte[matchrsp.length()];
		
		
		// Request differences use the MDIFF bit and so render with the mdiff class.
		calcFlags(rqdiffs, flags[IN_RQ], flags[MATCH_RQ], MDIFF);
		calcFlags(ediffs, flags[GEN_RSP], flags[EXPECT_RSP], EDIFF);
		// This pass writes into the same GEN_RSP array as the one above; OR keeps the EDIFF marks
		// already set.
		calcFlags(mdiffs, flags[GEN_RSP], flags[MATCH_RSP], MDIFF);
		
		sb.append("<h3>Incoming Request</h3>\n");
		genTable(sb,inrq.toCharArray(),charset,flags[IN_RQ]);
		sb.append("<h3>Matched Request</h3>\n");
		genTable(sb,matchrq.toCharArray(),charset,flags[MATCH_RQ]);
		sb.append("<h3>Matched Response</h3>\n");
		genTable(sb,matchrsp.toCharArray(),charset,flags[MATCH_RSP]);
		sb.append("<h3>Generated Response</h3>\n");
		genTable(sb,genrsp.toCharArray(),charset,flags[GEN_RSP]);
		sb.append("<h3>Expected Response</h3>\n");
		genTable(sb,expectrsp.toCharArray(),charset,flags[EXPECT_RSP]);

		
		addFooter(sb);
		
		return sb.toString();
	}
	
	void calcFlags(List<DiffField> diffs, byte[] flags1, byte[] flags2, byte toggle) {
		for(DiffField d : diffs) {
			int idx1 = d.getIdx1();
			int idx2 = d.getIdx2();
			
			// Bounded by both the field length and the array length, so a field running past the
			// string end is cut off; e.g. idx1 3, field length 2, array length 4 marks only index
			// 3.
			for(int i=idx1;i<flags1.length && i<idx1+d.getSeq1Field().length;i++) {
				flags1[i] |= toggle;
			}
			
			for(int i=idx2;i<flags2.length && i<idx2+d.getSeq2Field().length;i++) {
				flags2[i] |= toggle;
			}
		}
	}
	
	/**
	 * Uses the field tablew as the width of the table.
	 */
	private void genTable(StringBuffer sb, char[] cs, Charset charset, byte[] flags) {
		//header
		sb.append("<TABLE>");
		
		//content
		sb.append("<TR>\n");
		for(int i=0;i<cs.length;i++) {
			// With tablew 4, cells 0-3 fill the first row and the row is closed and reopened at i
			// = 4.
			if((i%tablew==0) && i!=0) {
				sb.append("</TR>\n");
				sb.append("<TR>\n");
			}
			sb.append("<TD");
			// A flag of 0 gives a cell with no class.
			if(flags[i]==EDIFF) {
				sb.append(" class=\"ediff\"");
			}
			else if(flags[i]==MDIFF) {
				sb.append(" class=\"mdiff\"");
			}
			else if(flags[i]==(EDIFF|MDIFF)) {
				sb.append(" class=\"emdiff\"");
			}
			
			sb.append(">");
			String sch = StringUtil.toPrintableChar3(cs[i],charset);
			// A space becomes &nbsp; so the cell shows visible content.
			if(sch.equals(" ")) {
				sch = "&nbsp;";
			}
			sb.append(sch);
			sb.append("</TD>");
		}
		// An empty string still yields one empty row.
		sb.append("</TR>\n");
		
		//footer
		sb.append("</TABLE>\n");
	}
	
	private void addHeader(StringBuffer sb) {
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n");
		sb.append("<HTML>\n");
		sb.append("<HEAD>\n");
		sb.append("<STYLE>\n");
		sb.append("table { border-collapse: collapse; }\n");
		sb.append("table, th, td { border: 1px solid black; }\n");
		sb.append("th, td { text-align: center; }\n");
		
		// These class names must match those emitted in genTable.
		sb.append(".ediff { background-color: yellow; }\n");
		sb.append(".mdiff { background-color: cyan; }\n");
		sb.append(".emdiff { background-color: green; }\n");
		sb.append("</STYLE>\n");
		sb.append("<TITLE>OPP response generation</TITLE>\n");
		sb.append("</HEAD>\n");
		sb.append("<BODY>\n");
	}

	private void addFooter(StringBuffer sb) {
		sb.append("</BODY>\n");
		sb.append("</HTML>");
	}
}
