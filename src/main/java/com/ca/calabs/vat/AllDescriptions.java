/*
 * Holds sets of descriptions keyed by file name in one map. addDesc replaces any set already
 * stored under that name, and getDesc returns null for an unknown name. The map passed to the
 * constructor is the same map that getAllDescriptions returns.
 */
package com.ca.calabs.vat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AllDescriptions<C> implements Serializable{

	private static final long serialVersionUID = -3182131363943044324L;

	private Map<String, Set<MetaDesc<C>>> alldesc;
	
	public AllDescriptions(){
		this.alldesc = new HashMap<String, Set<MetaDesc<C>>>();
	}
	
	public AllDescriptions(Map<String, Set<MetaDesc<C>>> alldesc){
		this.alldesc = alldesc; 
	}
	
	public Set<MetaDesc<C>> getDesc(String fileName){
		return alldesc.get(fileName);
	}
	
	public void addDesc(String fileName, Set<MetaDesc<C>> data){
		alldesc.put(fileName, data);
	}

	public Map<String, Set<MetaDesc<C>>> getAllDescriptions() {
		return alldesc;
	}
	
}
