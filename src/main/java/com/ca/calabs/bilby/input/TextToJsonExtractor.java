/*
 * Splits a text traffic log into request/response pairs: a line is a request when it contains
 * rqsCond (or, with flag false, when it does not), and any other line is a response. Each request
 * starts a new pair, and the previous pair is stored first, with an empty response if none
 * followed. main writes the pairs out as JSON.
 */
package com.ca.calabs.bilby.input;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TextToJsonExtractor {
	
	public static List<String[]> extractTransactions(String textfile, String rqsCond, boolean flag) throws IOException{
		File infile = new File(textfile);
		InputStreamReader fileReader = new InputStreamReader(new FileInputStream(infile));
		BufferedReader bufferReader = new BufferedReader(fileReader);
		List<String[]> translist = new ArrayList<String[]>();
		int qp = 0;
		char[] buf=null;
		String nline;
		String[] curtran=null;
		int idx=0;
		
		while ((nline = bufferReader.readLine()) != null){
			boolean conf = false;
			if(flag) {
				conf = (nline.contains(rqsCond));
			} else {
				conf = (!nline.contains(rqsCond));
			}
			if(conf){
				System.out.println("Request "+idx++ + nline);
				if(qp != 0)
					buf = null;
				qp = 0;
				// buf is set back to null after every line, so this test holds for every request
				// line.
				if(buf == null){
					if(curtran != null){
						if(curtran[1] == null)
							curtran[1] = "";
						translist.add(curtran);
					}
					curtran = new String[2];
				}
			}
			else{
				System.out.println("Response "+nline);
				// A response line before the first request belongs to no pair and is skipped.
				if(curtran == null)
					continue;
				if(qp != 1)
					buf = null;
				qp = 1;
			}
			
			int nl_size = nline.length();
			buf = new char[nl_size];
			buf = nline.toCharArray();
			// A later response line overwrites an earlier one, so only the last response before
			// the next request is kept.
			curtran[qp] = new String(buf);
			buf=null;
		}
		bufferReader.close();
		// Store the pair still open at the end of input.
		if(curtran != null){
			if(curtran[1] == null)
				curtran[1] = "";
			translist.add(curtran);
		}
		return translist;
	}
	
	public static void main(String[] args) throws IOException{
		// With any other argument count, nothing is done.
		if(args.length == 4){
			List<String[]> translist = null;
			String trafficfile = args[0];
			String jsonfile = args[1];
			String rqsCond = args[2];
			String cflag = args[3];
			translist = extractTransactions(trafficfile,rqsCond,Boolean.parseBoolean(cflag));
			ILibIO.outputJsonPairs(jsonfile, translist);
		}
	}
}
