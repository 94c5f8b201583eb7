/*
 * A small manual driver: main runs VAT on data/test_in and writes the image to data/test_out,
 * printing any exception and then "done" either way. metaDescTest only builds descriptions and is
 * never called from main.
 */
package com.ca.calabs.vat;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VatTest {
	
	
	private static final void metaDescTest () {
		MetaDesc<Integer> mdw = new MetaDescImpl <Integer> ("b", new Integer(1), "other", null, null);
												
		Set<MetaDesc<Integer>> mdi = new HashSet <MetaDesc<Integer>> ();						
		
		mdi.add(mdw);	
		Set<MetaDesc<String>> middle = new HashSet <MetaDesc<String>> ();		
		middle.add(new MetaDescImpl <String> ("c", "c", "other", (Set)null, null));

		Set<MetaDesc<Integer>>[] allone = new Set[2];			
		allone[0] = mdi;
	
		// A raw cast lets a String-cored set sit in the Integer-typed array, paired with the
		// second association type.
		allone[1] = (Set)middle;
		
		
														
		
		MetaDesc<String> mdq = new MetaDescImpl <String> ("m", "m", new String [] {"other1", "other2"}, (Set[]) allone, null);
		
				
	}
	
	
		
	public static void main(String[] args) {
		
		String in = "data" + File.separator + "test_in";
		String out = "data" + File.separator + "test_out";
		
		try {
			VAT.run(new String [] {"-i" , in, "-o", out});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		System.out.println("done");
	}

}
