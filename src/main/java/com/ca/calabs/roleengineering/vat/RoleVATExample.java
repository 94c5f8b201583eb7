package com.ca.calabs.roleengineering.vat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.TreeSet;

public class RoleVATExample {

	/**
	 * main uses only the first four names.
	 */
	public static String[] people = new String[]{"Anu", "Bob", "Chris", "Sue", "Peter", "Mei"}; 
	
	public static void main(String[] args) {
		StringBuffer visitedFull = new StringBuffer();
		visitedFull.append(people[0]+", perm1, perm3, perm4, perm6\n");
		visitedFull.append(people[1]+", perm2, perm5\n");
		visitedFull.append(people[2]+", perm1, perm3, perm4, perm6\n");
		visitedFull.append(people[3]+", perm1, perm2, perm3, perm4, perm5, perm6\n");
		
		TreeMap<String, TreeSet<String>> map = new TreeMap<String, TreeSet<String>>();
		TreeMap<String, TreeSet<String>> cityMap = new TreeMap<String, TreeSet<String>>();
		
		//Step #1: Convert the flat data in to TreeMap<String, TreeSet<String>>
		Scanner fileScanner = new Scanner(visitedFull.toString());
		while (fileScanner.hasNext()){
			// Fields are split on ", " exactly (a comma and one space), not trimmed as in RoleVAT.
			String[] lineParts = fileScanner.nextLine().split(", ");
			// A name that repeats replaces its earlier set.
			map.put(lineParts[0], new TreeSet<String>());
			
			for (int i = 1; i < lineParts.length; i++){
				map.get(lineParts[0]).add(lineParts[i]);

				//Flip the map for permission to person relationship
				if (!cityMap.containsKey(lineParts[i]))
					cityMap.put(lineParts[i], new TreeSet<String>());
				cityMap.get(lineParts[i]).add(lineParts[0]);
			}
		}
		
		//Lets look what we got.
		System.out.println(visitedFull);
		System.out.println(map);
		System.out.println(cityMap);

		//Step #2: Convert the map in to a dissimilarity matrix file
		toMatrixFile("data"+File.separator+"RoleVatExamplePermissionUsers.matrix", cityMap);

		RoleVAT.run("data"+File.separator+"RoleVatExamplePermissionUsers.matrix");

	}

	/**
	 * Returns a string Set of permissions.
	 * Each permission is randomly picked.
	 */
	public static String randomPermissions(){
		HashSet<String> perms = new HashSet<String>();
		// count is 0 to 9 and picks repeat, so the set can hold fewer names. The result is the
		// set's text form, e.g. "[perm3, perm7]".
		int count = (int)(Math.random()*10);
		for (int i = 0; i < count; i++){
			perms.add("perm"+(int)(Math.random()*10));
		}

		return perms.toString();
	}
	
	/**
	 * Writes the pairwise dissimilarities of the given sets 
	 * as a comma separated matrix file.
	 * @param filename output file to contain the matrix
	 * @param users names mapped to their associated sets
	 */
	public static void toMatrixFile(String filename, TreeMap<String, TreeSet<String>> users){
		//dissimilarity entries in the matrix will be formatted 
		//thusly
		//there is dissimilarity between 0-1, inclusive 0 and 1.
		//1 is completely different and 0 is identical
		// The point is fixed, as a decimal comma would split the values into more columns.
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
		try{
			PrintWriter outFile = new PrintWriter(new FileWriter(filename));
		
			//walk the entries and write the dissimilarities for each 
			//one to the output file
			for (String user : users.keySet()){				
				StringBuffer toWrite = new StringBuffer();
				
				// Every pair is written, including the diagonal. TreeMap keeps rows and columns in
				// the same sorted order.
				for (String otherUser : users.keySet()){
				
					toWrite.append(", "+df.format(RoleVAT.dissimilarity(users.get(user), users.get(otherUser))));
				}
				
				// substring(1) drops only the leading comma, so each line still starts with a
				// space.
				outFile.println(toWrite.toString().substring(1));
			}
			outFile.close();
		} catch (IOException e ){
			System.err.println("output file write error");e.printStackTrace();
		}
		
	}
	
	
}
