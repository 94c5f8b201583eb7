/*
 * JUnit 5 tests of the matching core: response substitution, distance functions and alignment
 * mappings, printable-string round trips, and per-position statistics. Each test builds small
 * messages inline and checks exact outputs or orderings.
 */
package com.ca.calabs.bilby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ca.calabs.bilby.nw.FixedAlignment;
import com.ca.calabs.bilby.nw.HashDistance;
import com.ca.calabs.bilby.nw.NWAlignment;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.nw.SimpleDistance;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.substitution.Substitution;
import com.ca.calabs.bilby.util.DistUtil;
import com.ca.calabs.bilby.util.Statistics;
import com.ca.calabs.bilby.util.StringUtil;
import com.ca.calabs.bilby.weightings.EntropyMeasure;
import com.ca.calabs.bilby.weightings.Weightings;

public class MatchingCoreTest {

	/**
	 * The response echoes the request's id and user values, so substitution tests can check that
	 * the new request's values replace them.
	 */
	private static final Interaction RECORDED = new Interaction(
			new Message("GET id=1234 user=bob\r\n"), new Message("OK id=1234 user=bob done\r\n"));

	@Test
	public void substitutionCopiesNewRequestFieldsIntoTheResponse() {
		// Every alignment with and without the adjust flag must give the same output when the new
		// values have the same length as the old ones.
		Alignment[] aligns = { new NWAlignment(1, -1, -1), new FixedAlignment() };
		for (Alignment a : aligns) {
			for (boolean adjust : new boolean[] { true, false }) {
				List<Message> out = new Substitution(3, null, a, adjust).translate(RECORDED,
						new Message("client", "svc", "GET id=5678 user=amy\r\n"));
				assertEquals(1, out.size());
				assertEquals("OK id=5678 user=amy done\r\n", out.get(0).getDataAsString(), a + " " + adjust);
				// The reply's source is expected to be the new request's destination.
				assertEquals("svc", out.get(0).getSource());
			}
		}
		// a longer value is copied whole when the alignment follows it
		List<Message> out = new Substitution(3, null, new NWAlignment(1, -1, -1)).translate(RECORDED,
				new Message("GET id=1234 user=roberta\r\n"));
		assertEquals("OK id=1234 user=roberta done\r\n", out.get(0).getDataAsString());
		// a field that runs past the end of a shorter new request is cut to what is left
		Interaction echo = new Interaction(new Message("ECHO hello world"), new Message("hello world!"));
		// The shared run "hello world" starts at request position 5; "ECHO hi" has only "hi" from
		// position 5 onward, so those two chars replace the 11 and the trailing "!" stays.
		out = new Substitution(3, null, new NWAlignment(1, -1, -1), false).translate(echo, new Message("ECHO hi"));
		assertEquals("hi!", out.get(0).getDataAsString());
	}

	@Test
	public void substitutionLeavesUnechoedResponsesAlone() {
		Interaction t = new Interaction(new Message("PING\r\n"), new Message("PONG 42\r\n"));
		// The response shares only "\r\n" with the request, and those chars are excluded, so no
		// field is found and the response comes back unchanged.
		List<Message> out = new Substitution(3, new char[] { '\r', '\n' }, new FixedAlignment()).translate(t, new Message("PING\r\n"));
		assertEquals("PONG 42\r\n", out.get(0).getDataAsString());
	}

	@Test
	public void distancesRankIdenticalSimilarDifferent() {
		Message rec = new Message("GET id=1234 user=bob\r\n");
		Message same = new Message("GET id=1234 user=bob\r\n");
		Message similar = new Message("GET id=1299 user=bob\r\n");
		Message different = new Message("QUIT now please\r\n");
		DistanceF[] fs = { new WeightedNWDist(1, -1, -1), new SimpleDistance() };
		for (DistanceF f : fs) {
			double d0 = f.calculate(rec, same), d1 = f.calculate(rec, similar), d2 = f.calculate(rec, different);
			assertEquals(0.0, d0, 1e-9, f.toString());
			assertTrue(d0 < d1 && d1 < d2, f + ": " + d0 + " " + d1 + " " + d2);
		}
		// HashDistance separates only equal from unequal: 0 for the same text, 1 for any change.
		assertEquals(0.0, new HashDistance().calculate(rec, same));
		assertEquals(1.0, new HashDistance().calculate(rec, similar));
		// weights by the lower or the seq1 position, and a path that runs along the first row
		for (byte walign : new byte[] { 2, 3 }) {
			double d = new WeightedNWDist(1, -1, -1).calculate(new Message("AB"), new Message("XYAB"), new Weightings(new int[] { 3, 1, 1, 1 }, walign));
			assertTrue(d > 0 && d < 1, walign + ": " + d);
		}
		// Two inserted X's shift the tail, so seq1 position 2 ('c') maps to seq2 position 4.
		AlignmentResult ar = new NWAlignment(1, -1, -1).align("abcdef".toCharArray(), "abXXcdef".toCharArray());
		assertEquals(Integer.valueOf(4), ar.getMapping().get(2));
		// seq1 positions 1 to 3 stand against one seq2 position
		assertEquals(3, new AlignmentResult(Map.of(0, 0, 1, 1, 2, 1, 3, 1, 4, 2)).getNextSeq2NonGap(1));
		// weights shorter than the messages: the rest count once each
		Weightings two = new Weightings(new int[] { 2 }, (byte) 1);
		assertEquals(0.0, new SimpleDistance().calculate(same, rec, two), 1e-9);
		// large weights, and weightings without an array
		char[] ab = "AB".toCharArray(), ac = "AC".toCharArray();
		NWParams p = new NWParams(1, -1, -1);
		// Weights of 30000 on each position give the same relative score as having no weight array
		// at all.
		assertEquals(0.75, DistUtil.calcRelAlignmentScore(ab, ac, ab, ac, new Weightings(new int[] { 30000, 30000 }, (byte) 1), p, '\ueeee'), 1e-9);
		assertEquals(0.75, DistUtil.calcRelAlignmentScore(ab, ac, ab, ac, new Weightings(null, (byte) 1), p, '\ueeee'), 1e-9);
	}

	@Test
	public void printableFormsReadBack() {
		// toRaw undoes toPrintableString for CR, LF and ':'.
		assertEquals("a\r\nb\rc:", StringUtil.toRaw(StringUtil.toPrintableString("a\r\nb\rc:")));
		assertEquals("say \\\"hi\\\"\\n", StringUtil.toEscapedUnicode("say \"hi\"\n"));
	}

	@Test
	public void statisticsOfPositionCounts() {
		// Two non-zero counts of 5 give p = 0.5 each: diversity 2, H' = -2(0.5 ln 0.5) = ln 2, and
		// Gini = 1 - (0.25 + 0.25) = 0.5.
		long[] even = { 5, 5, 0 };
		assertEquals(2.0, Statistics.diversity(even));
		assertEquals(Math.log(2), Statistics.shannonIndex(even), 1e-12);
		assertEquals(0.5, Statistics.gini(even), 1e-12);
		// A single non-empty class has p = 1 and ln 1 = 0.
		assertEquals(0.0, Statistics.shannonIndex(new long[] { 7, 0 }));
		assertEquals(1.0, new EntropyMeasure.DiversityCount().standardCalc(even));
		// The maximum is 4, so 2 becomes 0.5 and 4 becomes 1.0.
		double[] n = Statistics.normalise(new double[] { 0, 2, 4 });
		assertEquals(0.5, n[1]);
		assertEquals(1.0, n[2]);
		assertEquals(0.0, Statistics.normalise(new double[] { 0, 0 })[1]);
	}
}
