/*
 * Checks that descriptions keep their labels, attributes, two-way associations and per-direction
 * weights through a ThriftParser write and read. It also checks that converting data/group.flat to
 * a MetaDescSerializer file keeps every user and resource distance. The distances helper flattens
 * both matrices into label-pair maps, so the two files compare equal regardless of row order.
 */
package com.ca.calabs.vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.roleengineering.vat.FlatFileParser;

public class ThriftParserTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void descriptionsRoundTripThroughThriftJson() throws Exception {
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("dept", "sales");
		MetaDescImpl<Object> u = new MetaDescImpl<Object>("ann", null, "resources", null, attr);
		MetaDescImpl<Object> r = new MetaDescImpl<Object>("printer", null, "users", null, null);
		// The two directions get different weights, 0.25 and 0.75, so the read-back checks that
		// each side keeps its own.
		u.addAssoc(r, 0.25);
		r.addAssoc(u, 0.75);
		AllDescriptions all = new AllDescriptions();
		all.addDesc("users", new HashSet(Set.of(u)));
		all.addDesc("resources", new HashSet(Set.of(r)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ThriftParser<Object>().writeToFile(all, out);
		assertTrue(out.toString().contains("\"ann\""));
		AllDescriptions back = new ThriftParser<Object>().parseFile(new ByteArrayInputStream(out.toByteArray()));

		MetaDesc<?> ann = (MetaDesc<?>) back.getDesc("users").iterator().next();
		MetaDesc<?> printer = (MetaDesc<?>) back.getDesc("resources").iterator().next();
		assertEquals("ann", ann.getLabel());
		assertEquals("sales", ann.getAttrib("dept"));
		assertEquals(Set.of(printer), ann.getAssoc("resources"));
		assertEquals(Set.of(ann), printer.getAssoc());
		assertEquals(0.25, ann.getWeight(printer));
		assertEquals(0.75, printer.getWeight(ann));
		// Built with the array constructor that takes entity names, association sets and a weight
		// map, this shows that the map's 0.5 is what getWeight returns.
		MetaDescImpl<Object> bob = new MetaDescImpl<Object>("bob", null, new String[] { "resources" }, new Set[] { new HashSet(Set.of(r)) },
				null, new HashMap(Map.of(r, 0.5)));
		assertEquals(0.5, bob.getWeight(r));
	}

	@TempDir
	Path tmp;

	/** The Jaccard distances of a file's users and of its resources, keyed by the two labels. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Map<String, Double> distances(File f, MetaDescParser p) throws Exception {
		Map<String, Double> d = new HashMap<String, Double>();
		for (String e : new String[] { "users", "resources" }) {
			// Each entity gets its own Jaccard matrix, and every cell is stored under
			// "rowLabel-columnLabel", so two maps match whatever order their rows come in.
			MatrixInfo mi = MatrixGenerator.createDissimMatrix(f, p, e, new JaccardDistance<Object>());
			for (int i = 0; i < mi.getDescs().length; i++)
				for (int j = 0; j < mi.getDescs().length; j++)
					d.put(mi.getDescs()[i].getLabel() + "-" + mi.getDescs()[j].getLabel(), mi.getMatrix()[i][j]);
		}
		return d;
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void datFileReadsBackEveryAssociation() throws Exception {
		File flat = new File("data/group.flat"), dat = tmp.resolve("group.dat").toFile();
		new MetaDescSerializer().writeToFile(new FlatFileParser().parseFile(new FileInputStream(flat)), dat);
		// Equal maps mean the .dat file read back every association, since a lost link would
		// change at least one distance.
		assertEquals(distances(flat, new FlatFileParser()), distances(dat, new MetaDescSerializer()));
	}
}
