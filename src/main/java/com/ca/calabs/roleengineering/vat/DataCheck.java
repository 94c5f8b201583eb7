/*
 * Cross-checks two comma-separated files in the data directory. The first field of each groups
 * line is collected as a known name. Then every field after the first on each users line is
 * printed if it is not among those names, and "done" is printed at the end.
 */
package com.ca.calabs.roleengineering.vat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;

/*
 * Small tool to search for error in the input data
 */
public class DataCheck {

	public static void main(String[] args) {

		String fuser = "data" + File.separator + "techscan_users_nocomma.flat";
		String fres = "data" + File.separator + "techscan_groups_nospace.flat";

		HashSet<String> devices = new HashSet<String>();

		try {
			BufferedReader groupsfh = new BufferedReader(new FileReader(fres));
			String groups;
			while ((groups = groupsfh.readLine()) != null) {
				StringTokenizer strtok = new StringTokenizer(groups, ",");
				// Each groups line must hold at least one field, since nextToken on a line with
				// none throws NoSuchElementException.
				devices.add(strtok.nextToken().trim());
			}
			groupsfh.close();

			BufferedReader usersfh = new BufferedReader(new FileReader(fuser));
			String users;
			while ((users = usersfh.readLine()) != null) {
				StringTokenizer strtok = new StringTokenizer(users, ",");
				// The same rule holds for users lines: the name token is read unconditionally
				// before the loop checks for more tokens.
				strtok.nextToken().trim(); // discard user name
				while (strtok.hasMoreTokens()) {
					String grp = strtok.nextToken().trim();
					if(! devices.contains(grp)) {
						// device reference not in resource list
						System.out.println(grp);
					}
				}
			}
			usersfh.close();

		} catch (IOException e) {
			System.err.println("output file write error");
			e.printStackTrace();
		}
		System.out.println("done");
	}

}
