/*
 * Reorders the recordings of a DistanceMatrix so that similar recordings sit next to each other,
 * using a bond energy style insertion. cluster starts with the first two recordings. It then
 * inserts each further recording at the slot findBestNewIndex picks, scoring each slot with bond,
 * boundaryContribution and contribution. Finally it copies the elements into a new matrix in the
 * new order and leaves the input matrix untouched.
 */
package com.ca.calabs.vat.bea;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BEA<T> {
	
	
	/**
	 * 
	 * Get the sum over all rows of (1 - d(row, x)) * (1 - d(row, y))
	 */
	private double bond (T x/*original element*/, T y/*new element*/, DistanceMatrix<T> dm) {
		double bond = 0.0;
		int j = dm.getRecordingIndex(x);
		int k = dm.getRecordingIndex(y);
		for (int i = 0; i < dm.getRecordingNumber(); i++) { //loop though the dissimilarity column
			bond+= ( (1.0 - dm.getElement(i, j).getDistance())
					*(1.0 - dm.getElement(i, k).getDistance()));
		}
		return bond;
	}
	
	/**
	 *  2 x bond(x,y)
	 */
	private double boundaryContribution (T x, T y, DistanceMatrix<T> dm) {
		double boundary = 2.0 * bond (x,y,dm);
		return boundary;
	}
	
	/*
	 * Compute the contribution of a new element
	 * 2 x bond(x,y) + 2 x bond(y,z) - 2 x bond(x,z);
	 */
	private double contribution (T x, T y, T z, DistanceMatrix<T> dm) {
		double c=2* bond(x,y,dm) + 2* bond (y,z,dm) - 2* bond (x,z,dm);
		return c;
	}
	
	/**
	 * find the best index
	 */
	private int findBestNewIndex(List<T> leftLst, int newIndex, DistanceMatrix<T> dm) {
		int bestIndex = 0;
		// Starting from 0.0 means that when no slot scores above zero, the recording goes to the
		// front.
		double bestContribution = 0.0;
		
		double c1 = this.boundaryContribution(leftLst.get(0), dm.getRecording(newIndex), dm);
		if (c1 > bestContribution) {
			bestContribution = c1;
			bestIndex = 0;
		}
		double c2 = this.boundaryContribution(leftLst.get(newIndex - 1), dm.getRecording(newIndex), dm);
		if (c2 > bestContribution) {
			bestContribution = c2;
			bestIndex = newIndex;
		}
		// Slot i lies between leftLst[i-1] and leftLst[i].
		for (int i=1; i<newIndex; i++) {
			double c = this.contribution (leftLst.get(i-1), dm.getRecording(newIndex), leftLst.get(i), dm);
			if (c > bestContribution) {
				bestIndex = i;
				bestContribution = c;
			}
		}		
		return bestIndex;
	}
	
	/**
	 * BEA
	 * 
	 */
	public DistanceMatrix<T> cluster (DistanceMatrix<T>dm) {
		// With two or fewer recordings there is nothing to reorder, and the same matrix object is
		// returned.
		if (dm.getDistanceMatrix().length <= 2) return dm;		
		List<T> leftLst = new LinkedList<T>();
		
		//add the first two to the leftLst
		leftLst = dm.getRecordings(0, 1);
		
		
		// Example: after A1 and A2 are placed, i = 2 chooses among positions 0 to 2 for A3, then i
		// = 3 chooses among positions 0 to 3 for A4.
		for (int i = 2; i < dm.getRecordingNumber(); i++) {
			leftLst.add(findBestNewIndex(leftLst, i, dm), dm.getRecording(i));
		}
		
		// The result shares dm's Element objects; cell (i, j) holds the element of the i-th and
		// j-th recordings in the new order.
		DistanceMatrix<T> result = new DistanceMatrix<T>(leftLst);
		for (int i = 0; i < leftLst.size(); i ++) {
			T t1 = leftLst.get(i);
			for (int j = 0; j < leftLst.size(); j++) {
				T t2 = leftLst.get(j);
				Element<T> e = dm.getElement(t1, t2);
				result.addElement(i, j, e);
			}
		}
		
		return result;		
	}
	
	/**
	 * Builds a 4 by 4 sample matrix for A1 to A4 and prints the recording order that cluster
	 * produces.
	 */
	public static void main(String args[]) throws Exception {
		
		Element<String> e11 = new Element<String>("A1", "A1", 45.0);
		Element<String> e12 = new Element<String>("A1", "A2", 0.0);
		Element<String> e13 = new Element<String>("A1", "A3", 45.0);
		Element<String> e14 = new Element<String>("A1", "A4", 0.0);
		Element<String> e21 = new Element<String>("A2", "A1", 0.0);
		Element<String> e22 = new Element<String>("A2", "A2", 80.0);
		Element<String> e23 = new Element<String>("A2", "A3", 5.0);
		Element<String> e24 = new Element<String>("A2", "A4", 75.0);
		Element<String> e31 = new Element<String>("A3", "A1", 45.0);
		Element<String> e32 = new Element<String>("A3", "A2", 5.0);
		Element<String> e33 = new Element<String>("A3", "A3", 53.0);
		Element<String> e34 = new Element<String>("A3", "A4", 3.0);
		Element<String> e41 = new Element<String>("A4", "A1", 0.0);
		Element<String> e42 = new Element<String>("A4", "A2", 75.0);
		Element<String> e43 = new Element<String>("A4", "A3", 3.0);
		Element<String> e44 = new Element<String>("A4", "A4", 78.0);
			
		List<String> l = Arrays.asList("A1", "A2", "A3", "A4");
		DistanceMatrix<String> dm = new DistanceMatrix<String>(l);
		dm.addElement(0, 0, e11);
		dm.addElement(0, 1, e12);
		dm.addElement(0, 2, e13);
		dm.addElement(0, 3, e14);
		dm.addElement(1, 0, e21);
		dm.addElement(1, 1, e22);
		dm.addElement(1, 2, e23);
		dm.addElement(1, 3, e24);
		dm.addElement(2, 0, e31);
		dm.addElement(2, 1, e32);
		dm.addElement(2, 2, e33);
		dm.addElement(2, 3, e34);
		dm.addElement(3, 0, e41);
		dm.addElement(3, 1, e42);
		dm.addElement(3, 2, e43);
		dm.addElement(3, 3, e44);
		BEA<String> bea = new BEA<String>();
		System.out.println(bea.cluster(dm).getRecordingList());
	}
	
}
