package com.ca.calabs.vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class ThriftParserTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void descriptionsRoundTripThroughThriftJson() throws Exception {
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("dept", "sales");
		MetaDescImpl<Object> u = new MetaDescImpl<Object>("ann", null, "resources", null, attr);
		MetaDescImpl<Object> r = new MetaDescImpl<Object>("printer", null, "users", null, null);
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
	}
}
