/*
 * JUnit 5 tests of the clustering tools: AutoVAT's cache file and its reuse, block splitting by
 * both VAT builders, the clustered generator with fixed clustering and the consensus selector,
 * ClusterVisualiser images and its Swing verify dialog, MandileSchneider alignment,
 * MSAWeightingsCalc console output, and the Gson adapter's rejection of unknown subtypes. Every
 * test starts from the library in ResponderFactoryTest and an AutoVAT asking for three clusters.
 * Counts of 9 below follow from that library's size.
 */
package com.ca.calabs.bilby.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.cluster.fixed.FixedClustering;
import com.ca.calabs.bilby.cluster.fixed.OpSig;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.factory.ResponderFactory;
import com.ca.calabs.bilby.input.BilbyGsonAdapter;
import com.ca.calabs.bilby.input.ILibIO;
import com.ca.calabs.bilby.ms.MandileSchneider;
import com.ca.calabs.bilby.msa.ConsensusSelector;
import com.ca.calabs.bilby.msa.MSAWeightingsCalc;
import com.ca.calabs.bilby.nw.NWParams;
import com.ca.calabs.bilby.weightings.WeightingsCalc;
import com.google.gson.JsonParseException;

public class ClusteringToolsTest {

	/**
	 * JUnit creates a fresh temporary directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path tmp;

	static InteractionLibrary library() {
		return com.ca.calabs.bilby.factory.ResponderFactoryTest.library();
	}

	/**
	 * The cluster count goes through BilbyParams as it would from a properties file; the cast
	 * holds because these params yield an AutoVAT.
	 */
	static AutoVAT autoVat() {
		java.util.Properties p = new java.util.Properties();
		p.setProperty(BilbyParams.S_CLUSTER_NCLUSTERS, "3");
		return (AutoVAT) ResponderFactory.createClusterMethod(new BilbyParams(p));
	}

	@Test
	public void clusterCacheIsWrittenAndReadBack() throws Exception {
		AutoVAT av = autoVat();
		// The cache is pointed at the temp directory so the .cdesc file can be found and
		// inspected.
		av.cachePath = tmp.toString();
		ClusterList first = av.calc(library(), true);
		File[] saved = tmp.toFile().listFiles((d, n) -> n.endsWith(".cdesc"));
		assertEquals(1, saved.length);
		// The cache file is a Java-serialized ClusterList holding the three clusters.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved[0]))) {
			assertEquals(3, ((ClusterList) in.readObject()).getClusters().size());
		}
		// An unchanged modification time after the second run shows that the second instance read
		// the cache rather than rewriting it.
		long stamp = saved[0].lastModified();
		ClusterList second = autoVatIn(tmp).calc(library(), true);
		assertEquals(first.getClusters().size(), second.getClusters().size());
		assertEquals(first.getClusters().get(1).getInteractions(), second.getClusters().get(1).getInteractions());
		assertEquals(stamp, tmp.toFile().listFiles((d, n) -> n.endsWith(".cdesc"))[0].lastModified());
	}

	/**
	 * Each call builds a new AutoVAT, so nothing from the first run is carried over in memory.
	 */
	private static AutoVAT autoVatIn(Path dir) {
		AutoVAT av = autoVat();
		av.cachePath = dir.toString();
		return av;
	}

	@Test
	public void autoVatSplitsBlocksAtTheirEdges() {
		// three blocks of two: 0.1 inside a block, 1 between blocks
		double[][] m = new double[6][6];
		// Integer division i / 2 groups indices {0,1}, {2,3} and {4,5} into blocks.
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 6; j++)
				m[i][j] = i == j ? 0 : i / 2 == j / 2 ? 0.1 : 1;
		ClusterHierarchy a = new ClusterHierarchy(0, 6), r = new ClusterHierarchy(0, 6);
		AutoVAT.buildClusterHierarchy(3, m, a);
		ReweightedAutoVAT.buildClusterHierarchy(3, m, r);
		// Cluster ends are exclusive indices, so blocks [0,2), [2,4) and [4,6) give ends 2, 4 and
		// 6.
		assertEquals(Arrays.asList(2, 4, 6), a.getClusterEnds());
		assertEquals(Arrays.asList(2, 4, 6), r.getClusterEnds());
	}

	@Test
	public void clusteredGeneratorAndSelectorsWorkOnTheirClusters() {
		ClusteredResponseGenerator g = new ClusteredResponseGenerator(autoVat(), new CentroidClusterMatcher.Factory(), ClusterParams.DEF_DISTF,
				new SimpleCentroidSelector(), ResponderFactory.createTransform(new BilbyParams()), null);
		// preprocess builds the cluster matchers from the library, so it must come after
		// setInteractionLibrary.
		g.setInteractionLibrary(library());
		g.preprocess();
		assertEquals(3, g.getClusterMatchers().size());
		// The account number in the reply must come from the new request.
		assertTrue(g.generateResponse(new Message("BALANCE account=40007\r\n")).get(0).getDataAsString().startsWith("ACCOUNT 40007 HAS"));
		// one operation only: there is no other cluster to swap members with
		ClusterList one = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new FixedClustering(List.of(new OpSig("all", ".*")), 0.5, autoVat().getDistanceFunction()).calc(library()));
		// The regex ".*" matches every request, so all 9 interactions land in the one cluster.
		assertEquals(9, one.getClusters().get(0).getInteractions().size());
		// gap columns dropped from the consensus take their weights with them
		ConsensusSelector cs = new ConsensusSelector(0.8, true, true);
		ClusterParams cp = new ClusterParams(new CentroidClusterMatcher.Factory(), cs, ClusterParams.DEF_DISTF, ClusterParams.DEF_WC);
		FullILib lib = new FullILib("gaps");
		// Requests of different lengths force gap columns into the alignment behind the consensus.
		for (String rq : new String[] { "GET a\r\n", "GET b\r\n", "GET cde\r\n" })
			lib.add(new Interaction(new Message(rq), new Message("OK\r\n")));
		ClusterDescription cd = new FixedClustering(List.of(new OpSig("all", ".*")), 0, autoVat().getDistanceFunction()).calc(lib).getClusters().get(0);
		Prototype p = cs.calcCentroid(cd, cp);
		// There must be exactly one weight per character of the consensus message.
		assertEquals(p.getMessage().getDataAsString().length(), p.getWeights().getWeightings().length);
	}

	@Test
	public void visualiserDrawsClusterBoxesAndFrames() throws Exception {
		AutoVAT av = autoVat();
		ClusterList cl = av.calc(library(), false);
		BufferedImage im = ClusterVisualiser.createClusteringImage(cl.getClusters(), av.getDistanceFunction());
		// At default size the image has one pixel per interaction, here 9.
		assertEquals(9, im.getWidth());
		assertEquals(new Color(244, 111, 41), new Color(im.getRGB(0, 0)));
		BufferedImage big = ClusterVisualiser.createClusteringImage(cl.getClusters(), av.getDistanceFunction(), 90);
		assertEquals(90, big.getWidth());
		List<BufferedImage> frames = ClusterVisualiser.createClusteringAnimation(cl, av.getDistanceFunction(), 45);
		// The animation has one frame per split plus a starting frame.
		assertEquals(cl.getHierarchy().getSplitOrder().size() + 1, frames.size());
		assertEquals(45, frames.get(0).getWidth());

		// visualClusterVerify does not return until the dialog is closed, so it runs on its own
		// thread while this one finds and clicks Done.
		Thread t = new Thread(() -> ClusterVisualiser.visualClusterVerify(cl.getClusters(), av.getDistanceFunction()));
		t.start();
		JButton done = null;
		// Polls every 50 ms, up to 200 times, about 10 seconds, for a showing window that contains
		// a Done button.
		for (int i = 0; i < 200 && done == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing())
					done = find(w, "Done");
		}
		// An effectively final copy is needed for the method reference; if no button was found,
		// evaluating d::doClick throws a NullPointerException and the test fails.
		JButton d = done;
		// The click runs on the event dispatch thread, and invokeAndWait returns once it has been
		// handled.
		SwingUtilities.invokeAndWait(d::doClick);
		t.join(5000);
		// The thread having ended shows that the verify call returned after Done was clicked.
		assertTrue(!t.isAlive());
	}

	/**
	 * Depth-first search of the component tree for a JButton whose text matches exactly; returns
	 * null if there is none.
	 */
	static JButton find(java.awt.Container c, String text) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof java.awt.Container) {
				JButton b = find((java.awt.Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void mandileSchneiderAlignsOnSharedSubWords() {
		List<char[]> seqs = Arrays.asList("GET id=17 x\r\n".toCharArray(), "GET id=123456 yy\r\n".toCharArray(),
				"GET id=9 \r\n".toCharArray());
		// The gap char is a private-use code point that does not occur in the inputs, so removing
		// it restores each input exactly.
		char gap = '\ueeee';
		List<char[]> rows = new MandileSchneider().align(seqs, gap);
		assertEquals(3, rows.size());
		for (int k = 0; k < 3; k++) {
			// Every aligned row must have the same length and, with its gaps removed, must equal
			// its input.
			assertEquals(rows.get(0).length, rows.get(k).length);
			assertEquals(new String(seqs.get(k)), new String(rows.get(k)).replace(String.valueOf(gap), ""));
		}
		// "GET id=" leads every row in the same columns
		for (int k = 0; k < 3; k++)
			assertEquals("GET id=", new String(rows.get(k), 0, 7));
		assertEquals('\n', rows.get(1)[rows.get(1).length - 1]);
		assertEquals('\n', rows.get(2)[rows.get(2).length - 1]);
	}

	@Test
	public void msaWeightingsCalcPrintsAlignmentAndColumnEntropy() throws Exception {
		String f = tmp.resolve("m.json").toString();
		ILibIO.outputJsonPairs(f, Arrays.asList(new String[] { "GET a1\r\n", "x" }, new String[] { "GET b22\r\n", "y" }));
		// The real streams are saved and put back in finally, so a failure does not leave later
		// tests writing into these buffers.
		PrintStream o = System.out, e = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(out, true));
			System.setErr(new PrintStream(err, true));
			// With no flags, the alignment goes to stderr and the column values to stdout; at
			// least 9 values are expected.
			MSAWeightingsCalc.main(new String[] { f });
			assertTrue(err.toString().contains("GET "), err.toString());
			int cols = out.toString().trim().split("\\s+").length;
			assertTrue(cols >= 9, out.toString());
			out.reset();
			// With -w, stdout must hold one value per weight that WeightingsCalc computes from the
			// same pairs.
			MSAWeightingsCalc.main(new String[] { "-w", f });
			assertEquals(new WeightingsCalc(new com.ca.calabs.bilby.weightings.EntropyMeasure.ShannonIndex(1.0))
					.calcWeightingsStrings(ILibIO.readJsonPairs(f)).length, out.toString().trim().split("\\s+").length);
		} finally {
			System.setOut(o);
			System.setErr(e);
		}
	}

	@Test
	public void gsonAdapterRejectsUnregisteredSubtypes() {
		// An anonymous subclass has its own runtime class, which was never registered, so writing
		// it must fail.
		ClusterDistance unregistered = new WeightedClustDist(new NWParams(1, -1, -1), null) {
			public double calcDistance(com.ca.calabs.vat.MetaDesc<? extends com.ca.calabs.bilby.Interaction> a,
					com.ca.calabs.vat.MetaDesc<? extends com.ca.calabs.bilby.Interaction> b) {
				return 0;
			}
			public WeightedClustDist copy() {
				return this;
			}
		};
		assertThrows(JsonParseException.class, () -> BilbyGsonAdapter.getGson().toJson(unregistered, ClusterDistance.class));
		// "Nope" names no registered subtype, so reading must fail.
		assertThrows(JsonParseException.class, () -> BilbyGsonAdapter.getGson().fromJson("{\"@type\":\"Nope\"}", ClusterDistance.class));
	}
}
