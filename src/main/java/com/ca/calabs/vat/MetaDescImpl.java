/*
 * Holds a labelled descriptor with an optional core object, string attributes, a weight per
 * associated descriptor, and associations kept both as one union set and as one set per type. With
 * a single type, the union, assoca[0] and the type map all share one set object. With several
 * types, the union is a separate set filled from the typed sets, and the add and remove methods
 * update it together with them. Equality and hashing use label and core, and ordering uses the
 * label alone; associations play no part.
 */
package com.ca.calabs.vat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class MetaDescImpl<U> implements MutableMetaDesc<U> {
	
	private static final long serialVersionUID=3L;

	protected String label;
	protected U core=null;
	
	/**
	 * Union of all associations; getAssoc() returns this live set.
	 */
	protected Set<MetaDesc<?>> assoc;
	/**
	 * Holds one set per entry of assocTypes, in the same order; type2assoc maps each type name to
	 * these same set objects.
	 */
	protected Set<MetaDesc<?>>[] assoca;
	
	protected Map<String, String> attribs;
	
	protected  String[] assocTypes;
	protected Map<String, Set<MetaDesc<?>>> type2assoc = new HashMap<String, Set<MetaDesc<?>>>();

	/**
	 * Weight per associated descriptor; descriptors without an entry read as DEFAULT_WEIGHT.
	 */
	protected Map<MetaDesc<?>, Double> weights;
	
	public MetaDescImpl(String label, String type, Set<MetaDesc<?>> assoc) {
		this.init(label, null, type, assoc, null);
	}
	
	public MetaDescImpl(String label, U core, String type, Set<MetaDesc<?>> assoc, Map<String,String> attribs) {
		this.init(label, core, type, assoc, attribs);
	}
	
	public MetaDescImpl(String label, U core, String[] assocTypes, Set<MetaDesc<?>>[] assoca, Map<String, String> attribs) {
		this(label, core, assocTypes, assoca, attribs, new HashMap<MetaDesc<?>, Double>());
	}
	
	
	public MetaDescImpl(String label, U core, String[] assocTypes, Set<MetaDesc<?>>[] assoca, Map<String, String> attribs,
				        Map<MetaDesc<?>, Double> weights) {
		
		// No types means one empty set of the default type, as in the simple constructors.
		if (assocTypes == null) {
			this.init(label, core, null, null, attribs);
			this.weights = weights;
			return;
		}
		if ((assoca != null) && (assocTypes.length != assoca.length))
			throw new IllegalArgumentException("Must be an equal number of assocation types and association sets");
		
		
		// A single type reuses the one-set layout, so the given set becomes both the union and the
		// typed set.
		if ((assoca != null) && (assocTypes.length==1))
			this.init(label, core, assocTypes[0], assoca[0], attribs);
		else if (assocTypes.length == 0)
			this.init(label, core, null, null, attribs);
		else {

			// Missing sets are created empty, and the caller's array and sets are stored as they
			// are, so changes made through either side are shared.
			if (assoca == null)
				assoca = new Set[assocTypes.length];

			this.label = label;
			this.core = core;
			this.assoca = assoca;
			this.assocTypes = assocTypes;
			this.attribs = attribs;
			this.weights = weights;
			
			assoc=new HashSet<MetaDesc<?>>();
			for (int i=0;i<assocTypes.length;i++) {
				if (assoca[i] == null) assoca[i] = new HashSet<MetaDesc<?>>();
				type2assoc.put(assocTypes[i], assoca[i]);
				// The union starts as a separate copy of the typed sets' contents, not as one of
				// them.
				assoc.addAll(assoca[i]);
			}
			
		}
		// init starts an empty map, so the given weights are set after it.
		this.weights = weights;
	}

	public MetaDescImpl(String label) {
	    this.init(label, null, null, null, null);	    
    }
	
	public MetaDescImpl(String label, U core) {
	    this.init(label, core, null, null, null);	    
    }

	private void init(String l, U c, String type, Set<MetaDesc<?>> assoc, Map<String, String> attribs) {
		label = l;
		// A null set is replaced by an empty one and a null type by DEFAULT, so getAssoc(DEFAULT)
		// then finds this set.
		if (assoc == null)
			assoc = new HashSet<MetaDesc<?>>();
		
		if (type == null)
			type = MetaDesc.DEFAULT;
		
		this.assoc = assoc;
		core = c;
		this.attribs = attribs;
		
		// The same set object sits in all three places, so an add through any one of them shows in
		// the others.
		assoca = new Set[]{assoc};
		assocTypes = new String[]{type};
		
		type2assoc.put(type, this.assoc);	
		this.weights = new HashMap<MetaDesc<?>, Double>();
	}
	
	
	
	
	
	
	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getLabel()
	 */
	public String getLabel() {
		return label;
	}
	
	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getAssoc()
	 */
	public Set<MetaDesc<?>> getAssoc() { return assoc;}
	
	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getAssoc(java.lang.String)
	 */
	public Set<MetaDesc<?>> getAssoc(String type) {
		// Returns null for a type that was never registered.
		return type2assoc.get(type);
	}

	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getAttribs()
	 */
	public Map<String, String> getAttribs() { return attribs;}
	
	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getAttrib(java.lang.String)
	 */
	public String getAttrib(String field) {
		if (attribs != null)
			return attribs.get(field);
		else return null;
	}
	
	public void setAttrib(String field, String v) {
		if (attribs == null) {
			attribs = new TreeMap<String, String>();
		}
		attribs.put(field, v);
	}

	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getCore()
	 */
	public U getCore() {
		return core;
	}
	
	public String toString() { return label;}
	
	public void removeAssoc(Set<MetaDesc<?>> id) {
		if (assoc != null) assoc.removeAll(id);
	   	// When assoca[0] is the union itself, the removal above already covered it; otherwise each
	   	// typed set is also cleared of the ids.
	   	if ((assoca != null) && (assoca.length>0) && (assoca[0] != assoc)) {
	   		for (int i=0;i<assoca.length;i++)
	   			assoca[i].removeAll(id);
	   	}
	}
	
	public void addAssoc(MetaDesc<?> id) {
		assoc.add(id);
		// In the single-type layout both adds hit the same set and the second has no effect; with
		// several types, the id goes into the first type.
		assoca[0].add(id);
	}
	
	public void addAssoc(MetaDesc<?> id, double w) {
		assoc.add(id);
		assoca[0].add(id);
		weights.put(id, Double.valueOf(w));
	}

	
	public void addAssoc(int nAssoc, MetaDesc<?> id) {
		assoc.add(id);
		// nAssoc indexes assocTypes and must be below its length.
		assoca[nAssoc].add(id);
	}

	public void addAssoc(int nAssoc, MetaDesc<?> id, double w) {
		assoc.add(id);
		assoca[nAssoc].add(id);
		weights.put(id, Double.valueOf(w));
	}

	public void addAssoc(String type, MetaDesc<?> id) {
		assoc.add(id);
		// type must be one of assocTypes, because an unknown type has no set and the lookup
		// returns null.
		type2assoc.get(type).add(id);
	}
	
	public void addAssoc(String type, MetaDesc<?> id, double w) {
		assoc.add(id);
		type2assoc.get(type).add(id);
		weights.put(id, Double.valueOf(w));
	}
	
	public void setWeight(MetaDesc<?> id, double w) {
		weights.put(id, Double.valueOf(w));
	}

	public double getWeight(MetaDesc<?> other) {
		if (weights == null) return DEFAULT_WEIGHT;
		Double d = weights.get(other);
		if (d != null)
			return d.doubleValue();
		else
			return DEFAULT_WEIGHT;
	}

	public int compareTo(MetaDesc<?> other) {
		// Labels compare as strings. A null label equals another null label and sorts after any
		// non-null one, while a non-null label needs the other label to be non-null too.
		if (label != null)
			return label.compareTo(other.getLabel());
		else
			if (other.getLabel() == null) return 0;
			else return 1;
	}

	
	/* (non-Javadoc)
	 * @see com.ca.calabs.vat.MetaDesc#getAssocTypes()
	 */
	public String[] getAssocTypes() {
		return assocTypes;
	}

	// label and core go first: hashCode and equals use them, and the association sets read
	// below may point back at this object while they are rebuilt.
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.writeObject(label);
		out.writeObject(core);
		out.defaultWriteObject();
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		label = (String) in.readObject();
		core = (U) in.readObject();
		in.defaultReadObject();
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Associations are left out, so descriptors with equal label and core hash and compare
		// equal whatever their links are.
		result = prime * result + ((core == null) ? 0 : core.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only an object of exactly this class can be equal, so a subclass instance never matches.
		if (getClass() != obj.getClass())
			return false;
		final MetaDesc<?> other = (MetaDesc<?>) obj;
		if (core == null) {
			if (other.getCore() != null)
				return false;
		} else if (!core.equals(other.getCore()))
			return false;
		if (label == null) {
			if (other.getLabel() != null)
				return false;
		} else if (!label.equals(other.getLabel()))
			return false;
		return true;
	}

	



}
