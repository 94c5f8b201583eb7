/*
 * Stores a square grid of Element objects, indexed by each recording's position in a list, with
 * lookups by index or by recording. Recording positions come from indexOf, so rows and columns
 * follow list order, and a plain double grid can be built from the elements on request. BEA reads
 * it through getRecordingIndex, getElement and getRecording, and builds its reordered result with
 * the list constructor and addElement.
 */
package com.ca.calabs.vat.bea;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DistanceMatrix<T> {
	
	private Element<T>[][] distanceMatrix;
	private List<T> recordingList; 
	private double[][] distanceValues;	//the plain distance values
	
	public DistanceMatrix() {
		recordingList = new ArrayList<T>();
		distanceMatrix = new Element[0][0];
		distanceValues = new double[0][0];
	}
	
	/**
	 * Leaves every cell null, so callers must fill all cells with addElement before reading
	 * distances, toString or getAverageDistance. The given list is kept, not copied.
	 */
	public DistanceMatrix(List<T> l){
		this.recordingList = l;
		distanceMatrix = new Element[l.size()][l.size()];
	}

	/**
	 * values must be at least as large as the list in both dimensions, and the array itself is
	 * kept as distanceValues.
	 */
	public DistanceMatrix(List<T> l, double[][] values) {
		this(l);
		for (int i=0; i<recordingList.size(); i++) {
			for (int j=0; j<recordingList.size(); j++) {
				Element<T> e = new Element<T>(recordingList.get(i), recordingList.get(j), values[i][j]);
				distanceMatrix[i][j] = e;
			}
		}
		distanceValues = values;
	}
	
	public DistanceMatrix(T[] arr, double[][] values){
		this(Arrays.asList(arr), values);
	}
	
	public void addElement(int i, int j, T t1, T t2, double dis) {
		Element<T> element = new Element<T>(t1, t2, dis);
		distanceMatrix[i][j]=element;
	}
	
	public void addElement(int i, int j, Element<T> element) {
		distanceMatrix[i][j]=element;
	}
	
	public Element<T> getElement (int i, int j) {
		return distanceMatrix[i][j];
	}
	
	public Element<T> getElement (T t1, T t2) {
		int i = getRecordingIndex(t1);
		int j = getRecordingIndex(t2);
		return distanceMatrix[i][j];
	}

	/**
	 * Averages only the cells above the diagonal, ignoring the diagonal and the lower half; for 3
	 * recordings it averages (0,1), (0,2) and (1,2). With fewer than two recordings number stays 0
	 * and the result is NaN.
	 */
	public double getAverageDistance() {
		int index = getRecordingNumber();
		double average = 0.0;
		double number = 0.0;
		for (int i = 0; i < index - 1; i++) {
			for (int j = i + 1; j < index; j++){
				average += this.getDistanceMatrix()[i][j].getDistance();
				number += 1.0;
			}
		}
		return average/number;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < distanceMatrix.length; i++) {
			for (int j = 0; j < distanceMatrix[i].length; j++) {
				DecimalFormat df = new DecimalFormat("#.##");
				sb.append(df.format(distanceMatrix[i][j].getDistance()) + "\t");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public Element<T>[][] getDistanceMatrix() {
		return distanceMatrix;
	}
	
	/**
	 * Rebuilds the array from the elements on every call, replacing any array given to the
	 * constructor.
	 */
	public double[][] getDistanceValues() {
		distanceValues = new double[recordingList.size()][recordingList.size()];
		for (int i = 0; i < recordingList.size(); i++) {
			for (int j = i; j < recordingList.size(); j++) {
				distanceValues[i][j] = distanceMatrix[i][j].getDistance();
				distanceValues[j][i] = distanceMatrix[j][i].getDistance();
			}
		}
		return distanceValues;
	}

	/**
	 * Returns the square block for recordings start to end inclusive. Each row is a new array, but
	 * the Element objects are shared. For start = 1 and end = 2, rows 1 and 2 are copied, each
	 * from column 1 to 2.
	 */
	public DistanceMatrix<T> getPartMatrix(int start, int end) {
		DistanceMatrix<T> m = new DistanceMatrix<T>(recordingList.subList(start, end+1));
		int length = end - start+1;
		int copyStart = start;
		for (int i = 0; i < length; i++) {
			m.getDistanceMatrix()[i] = Arrays.copyOfRange(distanceMatrix[start], copyStart, end+1);
			start++;
		}
		return m;
	}
	
	public int getRecordingNumber() {
		return recordingList.size();
	}
	
	public List<T> getRecordingList() {
		return recordingList;
	}
	
	/**
	 * to is inclusive, and the returned copy can be changed without touching this matrix's list.
	 */
	public List<T> getRecordings(int from, int to) {
		return new ArrayList<T> (getRecordingList().subList(from, to+1));
	}

	public T getRecording(int index) {
		return recordingList.get(index);
	}
	
	public int getRecordingIndex(T t) {
		return recordingList.indexOf(t);
	}
	
	/**
	 * Counts every cell, so an n by n matrix gives n*n rather than the number of recordings.
	 */
	public int size() {
		int count = 0;
		for(int i = 0; i < distanceMatrix.length; i++) {
			for (int j = 0; j < distanceMatrix[i].length; j++) {
				count++;
			}
		}
		return count;
	}
	
	
}
