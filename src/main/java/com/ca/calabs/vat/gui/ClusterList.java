/*
 * Holds the clusters, at most one selected cluster, and listeners that are told of every change.
 * Each changing call ends by calling clustersModified on every listener, in the order the
 * listeners were added.
 */
package com.ca.calabs.vat.gui;

import java.util.ArrayList;
import java.util.List;

public class ClusterList {
	private List<ClusterPoints> clusters = new ArrayList<ClusterPoints>();
	private List<ClusterListListener> listeners = new ArrayList<ClusterListListener>();	
	private ClusterPoints selected = null;	
	
	public ClusterList () {
		
	}

	/**
	 * Returns the live list, so changes made through it notify nobody.
	 */
	public List<ClusterPoints> getList() {
		return clusters;
	}

	public void add(ClusterPoints c) {
		clusters.add(c);
		notifyAllListeners();
	}
	
	/**
	 * Removing the selected cluster also clears the selection.
	 */
	public void remove(ClusterPoints c) {
		clusters.remove(c);
		if (c == selected)
			selected = null;
		notifyAllListeners();
	}
	
	public void clustersModified() {		
		notifyAllListeners();
	}
	
	public void addListener(ClusterListListener l) {
		listeners.add(l);
	}
	
	public void removeListener(ClusterListListener l) {
		listeners.remove(l);
	}
	
	private void notifyAllListeners () {
		for (ClusterListListener l:listeners) {
			l.clustersModified();
		}
	}
	
	/**
	 * Unmarks the old selection before marking the new one, so only one cluster carries the flag;
	 * passing null clears the selection.
	 */
	public synchronized void setSelected(ClusterPoints p) {
		if (selected != null) {
			selected.setSelected(false);
		}
		selected = p;
		if (selected != null) {
			selected.setSelected(true);
		}
		notifyAllListeners();
	}
	
	public ClusterPoints getSelected () {
		return selected;
	}
	
	
	public void clear() {
		clusters.clear();
		selected = null;
		notifyAllListeners();
	}
	
	
	
}
