/*
 * Reads and writes collections of meta descriptions as Thrift JSON, converting between mutable
 * description objects and their Thrift counterparts. On write, each description and every
 * description it links to gets a numeric id from one shared map. Links become lists of ids,
 * grouped by association type, plus a weight for each linked id. On read, a first pass builds
 * every description with empty associations and records which object each id belongs to. A second
 * pass then rebuilds the links from those ids, so a link can point to a description listed later
 * or under another key.
 */
package com.ca.calabs.vat;

import com.ca.calabs.vat.thrift.TAllDescriptions;
import com.ca.calabs.vat.thrift.TMetaDesc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

public class ThriftParser<C> implements MetaDescParser<MutableMetaDesc<C>> {

	@Override
	public AllDescriptions<MutableMetaDesc<C>> parseFile(InputStream inStream)
			throws IOException {
	    TIOStreamTransport transport = new TIOStreamTransport(inStream);
	    TJSONProtocol protocol = new TJSONProtocol(transport);
	    
	    TAllDescriptions tall = new TAllDescriptions();
	    try {
			// A Thrift failure is printed and rethrown as an IOException that carries only its
			// text; the transport is closed only after a successful read.
			tall.read(protocol);
			transport.close();
		} catch (TException e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
		
		return convertFromThrift(tall);
		
	}
	
	@Override
	public void writeToFile(AllDescriptions<MutableMetaDesc<C>> desc, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		writeToFile(desc, out);
		out.flush();
		out.close();
	}
	
	

	@Override
	public void writeToFile(AllDescriptions<MutableMetaDesc<C>> desc,
			OutputStream out) throws IOException {
		
		TIOStreamTransport transport = new TIOStreamTransport(out);
	    TJSONProtocol protocol = new TJSONProtocol(transport);
	    
		// A fresh id map is used for each write, so ids start at 0 and are unique only within one
		// output.
		TAllDescriptions tall = convertToThrift(desc, new HashMap <MetaDesc<?>, Long> ());
		
		try {
			tall.write(protocol);
			transport.flush();
			transport.close();
		} catch (TException e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
		
		
	}
	
	private static final <C> TMetaDesc convertToThrift(MetaDesc<C> md, HashMap <MetaDesc<?>, Long> context){
				
		
		// Reuses the id this description got if it was already met as someone's associate, so
		// entry ids and link ids agree.
		Long id = getID(md, context);
		
		TMetaDesc tmd = new TMetaDesc(id, md.getLabel());
		
		if (md.getCore() instanceof Serializable) {
		}
		
		String[] assocTypes = md.getAssocTypes();
		tmd.assocTypes = Arrays.asList(assocTypes);				
		tmd.attribs = md.getAttribs();
		
		List<List<Long>> allIndices = new ArrayList <List<Long>> ();
		Map<Long,Double> weights = new HashMap <Long,Double> ();
		// Association lists are appended in the order of getAssocTypes, so on read, list position
		// k maps back to the k-th type.
		for (int x = 0; x < assocTypes.length; x++) {
			Set<MetaDesc<?>> allmeta = md.getAssoc(assocTypes[x]);
			List<Long> indices = new ArrayList <Long> ();
			allIndices.add(indices);
			
			for (MetaDesc<?> dd: allmeta) {
				Long idToAdd = getID(dd, context);
				indices.add(idToAdd);
				
				// Weights are keyed only by linked id, so a description linked under two types
				// keeps the last weight put.
				weights.put(idToAdd, md.getWeight(dd));
				
			}
		}		
		
		tmd.assoca = allIndices;
		tmd.weights = weights;
		
		return tmd;
		
	}
	

	private static final <C> TAllDescriptions convertToThrift(AllDescriptions<C> ad, HashMap <MetaDesc<?>, Long> context) {
		
		Map<String, Set<MetaDesc<C>>> internal = ad.getAllDescriptions();
		Map<String, List<TMetaDesc>> translated = new HashMap <String, List<TMetaDesc>> ();
		
		for (String s: internal.keySet()) {
			Set<MetaDesc<C>> descs = ad.getDesc(s);
			
			List<TMetaDesc> transDesc = new ArrayList <TMetaDesc> ();
			for (MetaDesc<?> desc: descs) {
				transDesc.add(convertToThrift(desc, context));	
			}
			
			translated.put(s,  transDesc);			
		}
		
		return new TAllDescriptions (translated);
		
	}


	
	private static final <C> MutableMetaDesc<C> convertFromThrift (TMetaDesc tm) {
		int length = tm.assocTypes.size();
		String[] assocTypes = tm.assocTypes.toArray(new String [length]);
		// No core value is read back, so every description built here has a null core.
		C core = null;
		Set<MetaDesc<?>>[] assoc = new Set[length];
		// Each association set starts empty; the links are added later by the two-pass reader,
		// because their targets may not exist yet.
		for (int x = 0; x < assoc.length; x++) assoc[x] = new HashSet <MetaDesc<?>> ();
		Map<String, String> attribs = tm.attribs;
		
		String label = tm.label;
		MutableMetaDesc<C> desc = new MetaDescImpl<C> (label, core, assocTypes, assoc, attribs);
		
		return desc;
				
	}
	
	
	private static final <C> AllDescriptions<C> convertFromThrift(TAllDescriptions tm) {
				
		HashMap<MutableMetaDesc<?>, List<List<Long>>> linksToMake = new HashMap<MutableMetaDesc<?>, List<List<Long>>> ();
		HashMap<Long, MutableMetaDesc<?>> mapping = new HashMap<Long, MutableMetaDesc<?>> ();
		HashMap<MutableMetaDesc<?>, Map<Long,Double>> weights = new HashMap<MutableMetaDesc<?>, Map<Long,Double>> ();
		
		Set<String> keySet = tm.alldesc.keySet();
		
		AllDescriptions<C> descToReturn = new AllDescriptions <C> ();
		
		for (String s: keySet) {

			List <TMetaDesc> tmda = tm.alldesc.get(s);
			
			Set <MetaDesc<C>> mappedToStringType = new HashSet <MetaDesc<C>> ();
			
			for (TMetaDesc tmd: tmda) {
			
				MutableMetaDesc <C> realMml = convertFromThrift(tmd);
								
				mappedToStringType.add(realMml);
												
				mapping.put(tmd.id, realMml);
				
				// Only ids are kept for now; they can be resolved once every key has been read.
				linksToMake.put(realMml, tmd.assoca);
				weights.put(realMml, tmd.weights);				
				
			}
			
			descToReturn.addDesc(s, mappedToStringType);
		}
		
		
		// Second pass: by now every id maps to an object, whichever key it was listed under.
		for (String s: keySet) {
			Set<MetaDesc<C>> mmlSet = descToReturn.getDesc(s);
			for (MetaDesc<C> mml: mmlSet) {
				List<List<Long>> indices = linksToMake.get(mml);
				Map<Long,Double> weightForMap = weights.get(mml);
				
				// association types are 0 indexed
				int indx = 0;
				for (List<Long> associations: indices) {

					for (Long l: associations) {
						MutableMetaDesc<C> original = (MutableMetaDesc<C>)mapping.get(l);					
						// The weight defaults to 1.0 when the entry came with no weight map at
						// all.
						double weightToUse = weightForMap != null ? weightForMap.get(l) : 1.0;
						((MutableMetaDesc<C>)mml).addAssoc(indx, original, weightToUse);
					}
					indx++;

				}
			}
		}
		
		return descToReturn;
		
	}
	
	private static final <C> Long getID(MetaDesc<?> md, HashMap <MetaDesc<?>, Long> context) {
		
		
		Long id = context.get(md);
		if (id == null) {
			// Ids are handed out as the map's current size, giving 0, 1, 2… in first-seen order;
			// lookups depend on the descriptions' equals and hashCode.
			id = (long)context.size();
			context.put(md, id);
		}		
		
		return id;
		
	}
	
}
