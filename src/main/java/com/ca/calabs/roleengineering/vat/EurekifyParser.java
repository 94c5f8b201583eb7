/*
 * Reads a Eurekify CFG text of comma-separated records and builds user, resource and role
 * descriptions linked to one another. The first field picks the record kind: UsersDB loads a user
 * database whose columns become user attributes, User, Res and Role declare entities under a
 * file-local id, and User-Res, User-Role and Role-Res join two declared ids both ways. A members
 * map keyed by user or compound resource name is shared by both readers, so each name yields one
 * object. Link records must follow the declarations they name.
 */
package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.AllDescriptions;
import com.ca.calabs.vat.BaseParser;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MutableMetaDesc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for Eurekify CFG files and the user database files referenced by them.
 * @see com.ca.calabs.vat.BaseParser
 */
public class EurekifyParser<U> extends BaseParser<U> {

	/**
	 * Attribute keys under which a resource keeps the three parts of its compound name.
	 */
	public static final String RES1 = "Res1";
	public static final String RES2 = "Res2";
	public static final String RES3 = "Res3";

	public static final String[] USER_ASSOC = new String[] { "resources", "roles" };
	public static final String[] RES_ASSOC = new String[] { "users",
			"roles" };

	private URI baseurl = null;
	/**
	 * Caps the fields read from one CFG line; fields beyond it are dropped.
	 */
	private static final int MAX_FIELDS = 100;

	public EurekifyParser(URI baseurl) {
		this.baseurl = baseurl;
	}

	@Override
	public AllDescriptions<U> parseFile(InputStream is) throws IOException {
		AllDescriptions<U> ad = new AllDescriptions<U>();
		HashMap<String, MutableMetaDesc<U>> members = new HashMap<String, MutableMetaDesc<U>>();
		Set<MetaDesc<U>> users = new HashSet<MetaDesc<U>>();
		Set<MetaDesc<U>> resources = new HashSet<MetaDesc<U>>();
		// The sets are registered before parsing so parseCfgFile can fetch and fill them by name;
		// members is new per call, so objects are shared only within one parse.
		ad.addDesc("users", users);
		ad.addDesc("resources", resources);
		parseCfgFile(getBufferedReader(is), ad, members);
		return ad;
	}

	@Override
	public void writeToFile(AllDescriptions<U> alldesc, OutputStream os) throws IOException {
		throw new UnsupportedOperationException("Saving Eurekify CFG files not supported yet");
	}

	@Override
	public void writeToFile(AllDescriptions<U> alldesc, File f) throws IOException {
		// The file is not opened: the stream form refuses, and opening it would empty the file.
		writeToFile(alldesc, (OutputStream) null);
	}

	private void parseCfgFile(BufferedReader br, AllDescriptions<U> ad, HashMap<String, MutableMetaDesc<U>> members) throws IOException {
		// These map ids local to this CFG text to objects; a link record naming an undeclared id
		// gets null here and fails with NullPointerException.
		HashMap<String, MutableMetaDesc<U>> uids = new HashMap<String, MutableMetaDesc<U>>();
		HashMap<String, MutableMetaDesc<U>> rids = new HashMap<String, MutableMetaDesc<U>>();
		HashMap<String, MutableMetaDesc<U>> gids = new HashMap<String, MutableMetaDesc<U>>();
		Set<MetaDesc<U>> users = ad.getDesc("users");
		Set<MetaDesc<U>> resources = ad.getDesc("resources");
		Set<MetaDesc<U>> roles = new HashSet<MetaDesc<U>>();
		ad.addDesc("roles", roles);

		String[] parts = new String[MAX_FIELDS];
		// A field is either a quoted string, captured in group 1 without its quotes, or an
		// unquoted run free of quotes and commas, captured in group 2. For example, User, 7,
		// "jdoe" yields User, 7 and jdoe.
		Pattern p = Pattern.compile("\\s*\"([^\"]*)\"\\s*,?|\\s*([^\",]*)\\s*,?");
		String line;
		while ((line = br.readLine()) != null) {
			// parts is reused for every line, so slots past count keep values from earlier lines.
			int count = 0;
			Matcher m = p.matcher(line);
			while (m.find() && count < MAX_FIELDS) {
				if (m.group(1) != null) {
					parts[count++] = m.group(1);
				} else if (m.group(2) != null) {
					parts[count++] = m.group(2);
				}
			}
			if (count < 1) {
				continue; // ignore empty lines
			}
			if ("UsersDB".equalsIgnoreCase(parts[0])) {
				parseUdbFile(parts[1], ad, members);
			} else if (parts[0].equalsIgnoreCase("User")) {
				String id = parts[1];
				String uname = parts[2];
				// A user first seen in the UDB file or an earlier User line is reused with its
				// attributes.
				MutableMetaDesc<U> u = members.get(uname);
				if (u == null) {
					u = new UserDesc<U>(uname, null);
					members.put(uname, u);
				}
				users.add(u);
				uids.put(id, u);
			} else if (parts[0].equalsIgnoreCase("Res")) {
				String id = parts[1];
				// RES_ASSOC.length is 2, so the name parts are fields 2 to 4: Res,12,a,b,c names
				// the resource a#b#c with Res1=a, Res2=b and Res3=c.
				String name1 = parts[RES_ASSOC.length];
				String name2 = parts[RES_ASSOC.length + 1];
				String name3 = parts[RES_ASSOC.length + 2];
				String resname = name1 + "#" + name2 + "#" + name3;
				MutableMetaDesc<U> r = members.get(resname);
				if (r == null) {
					r = new ResDesc<U>(resname, null);
					r.setAttrib(RES1, name1);
					r.setAttrib(RES2, name2);
					r.setAttrib(RES3, name3);
					members.put(resname, r);
				}
				resources.add(r);
				// compound entities can be referenced by synonyms
				rids.put(id, r);
			} else if (parts[0].equalsIgnoreCase("Role")) {
				String id = parts[1];
				String rname = parts[2];
				// Roles bypass members: each Role line makes a new object, and a repeated id
				// replaces the earlier entry in gids.
				RoleDesc<U> r = new RoleDesc<U>(rname, null);
				roles.add(r);
				gids.put(id, r);
			} else if (parts[0].equalsIgnoreCase("User-Res")) {
				String uid = parts[1];
				String ukey = parts[2];
				MutableMetaDesc<U> u = uids.get(uid);
				MutableMetaDesc<U> r = rids.get(ukey);
				u.addAssoc("resources", r);
				r.addAssoc("users", u);
			} else if (parts[0].equalsIgnoreCase("User-Role")) {
				String uid = parts[1];
				String rid = parts[2];
				MutableMetaDesc<U> u = uids.get(uid);
				MutableMetaDesc<U> r = gids.get(rid);
				u.addAssoc("roles", r);
				r.addAssoc("users", u);
			} else if (parts[0].equalsIgnoreCase("Role-Res")) {
				String rid = parts[1];
				String ukey = parts[2];
				MutableMetaDesc<U> r = gids.get(rid);
				MutableMetaDesc<U> u = rids.get(ukey);
				r.addAssoc("resources", u);
				u.addAssoc("roles", r);
			}
		}
	}

	private void parseUdbFile(String file, AllDescriptions<U> ad, HashMap<String, MutableMetaDesc<U>> members) throws IOException {
		// Doubled backslashes become slashes before the name is resolved against the base URI
		// given at construction.
		String fname = file.replace("\\\\", "/");
		URI filepath = baseurl.resolve(fname);
		URL furl = filepath.toURL();
		InputStream is = furl.openStream();
		BufferedReader br = getBufferedReader(is);
		String[] parts = null;
		String[] rparts = null;
		Pattern p = Pattern.compile("\\s*\"([^\"]*)\"\\s*,?|\\s*([^\",]*)\\s*,?");

		String next;
		while ((next = br.readLine()) != null) {
			// first line holds the attribute names
			if (parts == null) {
				// The header row is split on plain commas, untrimmed; its length fixes how many
				// values each later row yields.
				parts = next.split(",");
				rparts = new String[parts.length];
				continue;
			}
			int count = 0;
			Matcher m = p.matcher(next);
			while (m.find() && count < rparts.length) {
				if (m.group(1) != null) {
					rparts[count++] = m.group(1);
				} else if (m.group(2) != null) {
					rparts[count++] = m.group(2);
				}
			}

			// line in UDB file corresponding to one user
			if (count < 1) {
				continue; // ignore empty lines
			}
			// The first value is the user name; every value, that one included, is stored under
			// the header at the same position.
			String unm = rparts[0];
			MutableMetaDesc<U> u = members.get(unm);
			if (u == null) {
				u = new UserDesc<U>(unm, null);
				members.put(unm, u);
			}
			for (int i = 0; i < count; i++) {
				u.setAttrib(parts[i], rparts[i]);
			}
		}
		br.close();
	}

}
