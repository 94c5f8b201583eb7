/*
 * Holds one cell of a distance matrix: the two recordings it relates and their distance, with a
 * readable form for printing.
 */
package com.ca.calabs.vat.bea;

public class Element<T> {
	
	private T element1;
	private T element2;
	private double distance;
	
	
	public Element(T e1, T e2, double d) {
		
		element1 = e1;
		element2 = e2;
		distance = d;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public String toString() {
		return "< " + element1.toString() + ", " + element2 + ", " + distance + " > ";
	}

	/**
	 * Prints a small 2 by 3 array row by row, printing the row count, 2, before each row.
	 */
	public static void main(String[] args) {
		int values[][] = { {1, 2, 3}, {4, 5, 6} };
		for (int i = 0; i < values.length; i++) {
			System.out.println(values.length);
			for (int j = 0; j <values[i].length; j++){
				System.out.print(values[i][j] + "\t");
			}
			System.out.println("");
		}
		
	}

}
