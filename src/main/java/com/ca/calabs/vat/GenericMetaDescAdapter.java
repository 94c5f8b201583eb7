/*
 * Builds a two-way linked graph of descriptors from a map of keys to item sets, and returns only
 * the key nodes. Each distinct item becomes one node that is shared by every key listing it, so
 * item nodes are reached through the keys' associations.
 */
package com.ca.calabs.vat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GenericMetaDescAdapter<C> {

    public <T> Set<MetaDesc<C>> convert(Map<C, Set<T>> extDesc, String commonField, String extField) {
        Set<MetaDesc<C>> out = new HashSet<MetaDesc<C>>();
        Map<Object,MutableMetaDesc> ext2desc = new HashMap<Object, MutableMetaDesc>();
        for (C b : extDesc.keySet()) {
            Set<T> x = extDesc.get(b);
            MutableMetaDesc<C> desc = new MetaDescImpl<C>(b.toString(), b, extField, null, null);
            for (T e : x) {
                // Items are matched by equals and hashCode, so two keys that list equal items link
                // to the same node.
                MutableMetaDesc descE = ext2desc.get(e);
                if (descE == null) {
                    descE = new MetaDescImpl(e.toString(), e, commonField, null, null);
                    ext2desc.put(e, descE);                    
                }
                desc.addAssoc(descE);
                descE.addAssoc(desc);
            }
            out.add(desc);
        }
        return out;
    }
}
