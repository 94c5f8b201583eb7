/*
 * Reads and writes a flat text format in which each line is a user name followed by the
 * comma-separated names of its resources. Parsing makes one UserDesc per distinct user and one
 * ResDesc per distinct resource, with label and value both set to the name. It links each pair
 * both ways and returns them as the users and resources sets. Writing emits each user's label and
 * associated labels in the same form.
 */
package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.AllDescriptions;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class FlatFileParser implements MetaDescParser<String> {

	@Override
	public AllDescriptions<String> parseFile(InputStream is) throws IOException {
		Map<String,UserDesc<String>> users = new HashMap<String,UserDesc<String>>();
		Map<String,ResDesc<String>> resources = new HashMap<String,ResDesc<String>>();
		Set<MetaDesc<String>> uset = new HashSet<MetaDesc<String>>();
		Set<MetaDesc<String>> rset = new HashSet<MetaDesc<String>>();
		// Decodes with the platform default charset.
		BufferedReader fh = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = fh.readLine()) != null) {
			StringTokenizer strtok = new StringTokenizer(line, ",");
			// Lines with no tokens, such as blank lines, are skipped.
			if (strtok.hasMoreTokens()) {
				String unm = strtok.nextToken().trim();
				UserDesc<String> u = users.get(unm);
				// A user listed on several lines keeps one object, gathering resources from all of
				// them.
				if (u == null) {
					u = new UserDesc<String>(unm, unm);
					users.put(unm, u);
					uset.add(u);
				}
				while (strtok.hasMoreTokens()) {
					String rnm = strtok.nextToken().trim();
					ResDesc<String> r = resources.get(rnm);
					if (r == null) {
						r = new ResDesc<String>(rnm, rnm);
						resources.put(rnm, r);
						rset.add(r);
					}
					u.addAssoc(r);
					r.addAssoc(u);
				}
			}
		}
		AllDescriptions<String> amd = new AllDescriptions<String>();
		amd.addDesc("users", uset);
		amd.addDesc("resources", rset);
		return amd;
	}

	@Override
	public void writeToFile(AllDescriptions<String> alldesc, OutputStream os) throws IOException {
		// Users come out in set iteration order, not input order; the caller's stream is flushed
		// but left open.
		BufferedWriter fh = new BufferedWriter(new OutputStreamWriter(os));
		Set<MetaDesc<String>> udesc = alldesc.getDesc("users");
		for (MetaDesc<?> u : udesc) {
			StringBuffer buff = new StringBuffer();
			buff.append(u.getLabel());
			for (MetaDesc<?> r : u.getAssoc()) {
				buff.append("," + r.getLabel());
			}
			buff.append("\n");
			fh.write(buff.toString());
		}
		fh.flush();
	}

	@Override
	public void writeToFile(AllDescriptions<String> alldesc, File f) throws IOException {
		// This overload owns its stream and closes it after writing.
		FileOutputStream fos = new FileOutputStream(f);
		writeToFile(alldesc, fos);
		fos.flush();
		fos.close();
	}

}
