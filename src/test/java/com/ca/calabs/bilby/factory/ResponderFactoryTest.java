/*
 * Builds responders from settings and checks what they answer, with every case drawing on one
 * nine-interaction library of a line protocol. library() supplies the recordings, clustered()
 * supplies the clustering settings, and answer() sends one request and reads back the first reply.
 * Around these, the tests cover each clustering variant, fixed and visual clustering, and
 * BilbyParams round trips through Properties and JSON. They also cover older responder
 * constructors, getInstance() as read by a child JVM that runs this class's main, and writing
 * responders and cluster lists to JSON and reading them back.
 */
package com.ca.calabs.bilby.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.bilby.BasicSelector;
import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.RecordingAnalyser;
import com.ca.calabs.bilby.Responder;
import com.ca.calabs.bilby.StatelessResponseGenerator;
import com.ca.calabs.bilby.cluster.ClusterList;
import com.ca.calabs.bilby.cluster.SimpleClusterDistance;
import com.ca.calabs.bilby.cluster.fixed.FixedClustering;
import com.ca.calabs.bilby.input.BilbyGsonAdapter;
import com.ca.calabs.bilby.nw.WeightedNWDist;
import com.ca.calabs.bilby.substitution.NullTransform;
import com.ca.calabs.bilby.substitution.Substitution;
import com.ca.calabs.vat.gui.ClusterPoints;
import com.ca.calabs.vat.gui.VATEditor;

public class ResponderFactoryTest {

	/** Three operations of a line protocol, three recordings each. */
	public static InteractionLibrary library() {
		// Interactions are added user by user in the order login, balance, logout, so the
		// interaction at index 3*user+op belongs to operation op; for example, index 4 is bob's
		// balance.
		FullILib lib = new FullILib("test");
		String[] users = { "alice", "bob", "carol" };
		// User i gets password secret<i>, session 1000+i, account 40000+i and an amount of
		// 12<i>.00; for i=2 that is account 40002 holding 122.00.
		for (int i = 0; i < 3; i++) {
			String u = users[i];
			lib.add(new Interaction(new Message("LOGIN user=" + u + " pass=secret" + i + "\r\n"),
					new Message("WELCOME " + u + " SESSION=" + (1000 + i) + "\r\n")));
			lib.add(new Interaction(new Message("BALANCE account=" + (40000 + i) + "\r\n"),
					new Message("ACCOUNT " + (40000 + i) + " HAS 12" + i + ".00 EUR\r\n")));
			lib.add(new Interaction(new Message("LOGOUT session=" + (1000 + i) + " now\r\n"),
					new Message("GOODBYE session " + (1000 + i) + "\r\n")));
		}
		return lib;
	}

	static String answer(Responder r, String rq) {
		// Only the first generated message is read, so an empty response list makes this throw.
		List<Message> out = r.generateResponse(new Message("client", "svc", rq));
		return out.get(0).getDataAsString();
	}

	@Test
	public void defaultResponderAnswersWithClosestRecordingSubstituted() {
		Responder r = ResponderFactory.create(new BilbyParams(), library());
		// Account 40007 is not recorded, so the reply carries the request's number but the 120.00
		// amount recorded for the first user.
		assertEquals("ACCOUNT 40007 HAS 120.00 EUR\r\n", answer(r, "BALANCE account=40007\r\n"));
		assertEquals("GOODBYE session 1005\r\n", answer(r, "LOGOUT session=1005 now\r\n"));
	}

	/**
	 * kv holds flat key/value pairs that are set after the base settings, so they override them;
	 * an odd count throws at kv[i + 1], and no pairs gives plain clustering into three clusters.
	 */
	static Properties clustered(String... kv) {
		Properties p = new Properties();
		p.setProperty(BilbyParams.S_CLUSTER_ENABLE, "true");
		p.setProperty(BilbyParams.S_CLUSTER_NCLUSTERS, "3");
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	@Test
	public void clusteredRespondersAnswerEachOperation() {
		// Each row changes one or two settings on top of the clustered base, and v[1] names the
		// row when an assertion fails.
		String[][] variants = {
				{ BilbyParams.S_CLUSTER_METHOD, "AutoVAT" },
				{ BilbyParams.S_CLUSTER_METHOD, "KMedoids" },
				{ BilbyParams.S_CLUSTER_CENTROID, "SimpleCentroidSelector" },
				// an MSA centroid stands for no one interaction, so the whole cluster is searched
				{ BilbyParams.S_CLUSTER_CENTROID, "MSASelector", BilbyParams.S_CLUSTER_MATCHER, "WholeClusterMatcher" },
				{ BilbyParams.S_CLUSTER_CENTROID, "ConsensusSelector" },
				{ BilbyParams.S_CLUSTER_DISTANCE, "NWClusterDist" },
				{ BilbyParams.S_CLUSTER_DISTANCE, "NWRspClusterDist" },
				{ BilbyParams.S_CLUSTER_DISTANCE, "TruncatedNWClusterDist" },
				{ BilbyParams.S_CLUSTER_DISTANCE, "TruncatedNWRspClusterDist" },
				{ BilbyParams.S_CLUSTER_DISTANCE, "SimpleClusterDistance" },
				{ BilbyParams.S_CLUSTER_MATCHER, "WholeClusterMatcher" },
				{ BilbyParams.S_CLUSTER_MATCHER, "CentroidClusterMatcher" } };
		for (String[] v : variants) {
			Responder r = ResponderFactory.create(new BilbyParams(clustered(v)), library());
			assertEquals("ACCOUNT 40007 HAS 120.00 EUR\r\n", answer(r, "BALANCE account=40007\r\n"), v[1]);
			assertEquals("GOODBYE session 1005\r\n", answer(r, "LOGOUT session=1005 now\r\n"), v[1]);
		}
	}

	@TempDir
	Path tmp;

	/**
	 * Each regex matches the request prefix of one operation in library(), which gives three
	 * signatures.
	 */
	Path ops() throws Exception {
		return Files.writeString(tmp.resolve("ops.properties"),
				"Op1Name=login\nOp1Regex=LOGIN.*\nOp2Name=balance\nOp2Regex=BALANCE.*\nOp3Name=logout\nOp3Regex=LOGOUT.*\n");
	}

	@Test
	public void fixedClusteringGroupsByOperationSignatures() throws Exception {
		Path ops = ops();
		BilbyParams bp = new BilbyParams(clustered(BilbyParams.S_CLUSTER_METHOD, "FixedClustering",
				BilbyParams.S_CLUSTER_FIXEDOPS, ops.toString()));
		// One cluster per signature: nine interactions fall into three groups.
		assertEquals(3, ((FixedClustering) ResponderFactory.createClusterMethod(bp)).calc(library()).getClusters().size());
		Responder r = ResponderFactory.create(bp, library());
		assertEquals("GOODBYE session 1005\r\n", answer(r, "LOGOUT session=1005 now\r\n"));
		// The ops file path must survive conversion back to Properties unchanged.
		assertEquals(ops.toString(), bp.asProperties().getProperty(BilbyParams.S_CLUSTER_FIXEDOPS));
	}

	@Test
	public void visualClusteringTakesTheBoxesLeftOnDone() throws Exception {
		BilbyParams bp = new BilbyParams(clustered(BilbyParams.S_CLUSTER_METHOD, "VisualClustering",
				BilbyParams.S_CLUSTER_MATCHER, "WholeClusterMatcher"));
		Responder[] r = new Responder[1];
		// With visual clustering, create() does not return until the editor's Done button is
		// pressed, so it runs on its own thread and hands its result back through the one-element
		// array.
		Thread t = new Thread(() -> r[0] = ResponderFactory.create(bp, library()));
		t.start();
		VATEditor ve = null;
		// Polls every 50 ms, up to 200 times (about ten seconds), for a showing JFrame whose first
		// content component is a VATEditor; if none appears, ve stays null and the next step
		// throws.
		for (int i = 0; i < 200 && ve == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.JFrame
						&& ((javax.swing.JFrame) w).getContentPane().getComponent(0) instanceof VATEditor)
					ve = (VATEditor) ((javax.swing.JFrame) w).getContentPane().getComponent(0);
		}
		// An effectively final copy, so the lambda below can use it.
		VATEditor editor = ve;
		// one box over everything: a single cluster
		editor.addClusterPoints(new ClusterPoints(0, 9));
		// The click runs on the event dispatch thread, and invokeAndWait blocks until it has
		// finished.
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Component c : ((javax.swing.JToolBar) editor.getComponent(0)).getComponents())
				if (c instanceof javax.swing.JButton && "Done".equals(((javax.swing.JButton) c).getText()))
					((javax.swing.JButton) c).doClick();
		});
		// If create() has not returned within the ten-second wait, r[0] is still null and the
		// assertions below fail.
		t.join(10000);
		// A single box gives a single cluster, and so one matching node.
		assertEquals(1, r[0].getMatchingNodes().size());
		assertEquals("ACCOUNT 40007 HAS 120.00 EUR\r\n", answer(r[0], "BALANCE account=40007\r\n"));
	}

	@Test
	public void paramsReadEveryKeyAndRoundTrip() throws Exception {
		BilbyParams defaults = new BilbyParams();
		// Empty Properties equal the defaults, so every missing key falls back to its default
		// value.
		assertEquals(defaults, new BilbyParams(defaults.asProperties()));
		assertEquals(defaults, new BilbyParams(new Properties()));
		assertEquals(defaults, BilbyParams.fromJSONString(defaults.toJSONString()));

		// The unparseable gap value is read without error and comes back as -1.
		Properties p = clustered(BilbyParams.S_CLUSTER_DISTANCE, "SimpleClusterDistance",
				BilbyParams.S_CLUSTER_CENTROID, "MSASelector", BilbyParams.S_MINLEN, "6",
				BilbyParams.S_NWDIST_GAP, "not a number");
		BilbyParams bp = new BilbyParams(p);
		assertTrue(ResponderFactory.createClusterMethod(bp).getDistanceFunction() instanceof SimpleClusterDistance);
		Properties back = bp.asProperties();
		assertEquals("6", back.getProperty(BilbyParams.S_MINLEN));
		assertEquals("-1", back.getProperty(BilbyParams.S_NWDIST_GAP));
		assertEquals("MSASelector", back.getProperty(BilbyParams.S_CLUSTER_CENTROID));
		assertEquals(bp, new BilbyParams(back));
		assertEquals(bp, BilbyParams.fromJSONString(bp.toJSONString()));
		BilbyParams read = BilbyGsonAdapter.fromJSONString(bp.toJSONString(), BilbyParams.class);
		assertEquals(bp, read);
		// Switching magic strings off and on again must leave the transform built as a plain
		// Substitution.
		bp.setUseMagicStrings(false);
		bp.setUseMagicStrings(true);
		assertEquals(Substitution.class, ResponderFactory.createTransform(bp).getClass());
	}

	@Test
	public void olderResponderFormsKeepTheirSettings() {
		// continuing from the last match: a repeated request can match the same recording again
		FullILib one = new FullILib("one");
		// A one-recording library, so both requests can only match that recording.
		one.add(new Interaction(new Message("PING 1\r\n"), new Message("PONG 1\r\n")));
		Responder r = RecordingAnalyser.createResponder(RecordingAnalyser.createWholeLibraryMatchers(one, new WeightedNWDist(1, -1, -1)),
				new NullTransform(), true);
		assertEquals("PONG 1\r\n", answer(r, "PING 1\r\n"));
		assertEquals("PONG 1\r\n", answer(r, "PING 1\r\n"));
		// the threshold and default response reach the responder that answers
		StatelessResponseGenerator g = new StatelessResponseGenerator(new BasicSelector(new WeightedNWDist(1, -1, -1)), new NullTransform(), null);
		g.setInteractionLibrary(library());
		// SHUTDOWN resembles no recorded request, so with this threshold the default ERR response
		// is returned.
		g.setDefaultResponse(0.1, List.of(new Message("ERR\r\n")));
		assertEquals("ERR\r\n", g.generateResponse(new Message("SHUTDOWN everything at once\r\n")).get(0).getDataAsString());
	}

	/** Prints one setting of getInstance(), for a child JVM. */
	public static void main(String[] args) {
		// print, not println, so the parent process can compare the output exactly.
		System.out.print(BilbyParams.getInstance().asProperties().getProperty(args[0]));
	}

	@Test
	public void getInstanceReadsBilbyPropertiesInTheWorkingDirectory() throws Exception {
		Files.writeString(tmp.resolve("bilby.properties"), BilbyParams.S_MINLEN + "=7\n");
		// The child uses the same java binary and class path, but runs in tmp so that it finds the
		// bilby.properties written there.
		Process pr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ResponderFactoryTest.class.getName(), BilbyParams.S_MINLEN)
				.directory(tmp.toFile()).start();
		assertEquals("7", new String(pr.getInputStream().readAllBytes()));
		// In this JVM itself, getInstance() is expected to equal the default parameters.
		assertEquals(new BilbyParams(), BilbyParams.getInstance());
		// bilby.properties inside a jar on the class path, none in the working directory: defaults
		Path jar = tmp.resolve("p.jar"), dir = Files.createDirectories(tmp.resolve("empty"));
		try (java.util.jar.JarOutputStream j = new java.util.jar.JarOutputStream(Files.newOutputStream(jar))) {
			j.putNextEntry(new java.util.zip.ZipEntry("bilby.properties"));
			j.write((BilbyParams.S_MINLEN + "=8\n").getBytes());
		}
		pr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				jar + java.io.File.pathSeparator + System.getProperty("java.class.path"), ResponderFactoryTest.class.getName(),
				BilbyParams.S_MINLEN).directory(dir.toFile()).start();
		// The child prints 4, not the jar's 8: a bilby.properties found only on the class path is
		// not read, and the expected default value applies.
		assertEquals("4", new String(pr.getInputStream().readAllBytes()));
	}

	@Test
	public void respondersAndClustersSurviveJson() throws Exception {
		BilbyParams bp = new BilbyParams(clustered());
		// Default clustering, KMedoids and fixed clustering are each written out and read back.
		for (BilbyParams p : new BilbyParams[] { bp, new BilbyParams(clustered(BilbyParams.S_CLUSTER_METHOD, "KMedoids")),
				new BilbyParams(clustered(BilbyParams.S_CLUSTER_METHOD, "FixedClustering", BilbyParams.S_CLUSTER_FIXEDOPS, ops().toString())) }) {
			Responder r = ResponderFactory.create(p, library());
			// The same file is overwritten on every pass.
			RecordingAnalyser.writeResponderToJson(r, tmp.resolve("r.json").toString());
			Responder back = RecordingAnalyser.readResponderFromJson(tmp.resolve("r.json").toString());
			// Restored responders are compared with the originals rather than with fixed strings,
			// because each clustering may answer differently.
			assertEquals(answer(r, "BALANCE account=40007\r\n"), answer(back, "BALANCE account=40007\r\n"));
			assertEquals(answer(r, "LOGOUT session=1005 now\r\n"), answer(back, "LOGOUT session=1005 now\r\n"));
		}

		// Round trip through an in-memory JSON string for the unclustered default responder.
		Responder plain = RecordingAnalyser.convertJsonToResponder(
				RecordingAnalyser.convertResponderToJson(ResponderFactory.create(new BilbyParams(), library())));
		assertEquals("ACCOUNT 40007 HAS 120.00 EUR\r\n", answer(plain, "BALANCE account=40007\r\n"));

		ClusterList cl = RecordingAnalyser.doClustering(library(), ResponderFactory.createClusterMethod(bp));
		RecordingAnalyser.writeClusterListToJson(cl, tmp.resolve("c.json").toString());
		ClusterList cback = RecordingAnalyser.readClusterListFromJson(tmp.resolve("c.json").toString());
		assertEquals(cl.getClusters().size(), cback.getClusters().size());
		// Equal interaction lists show that cluster membership survived the round trip, not just
		// the cluster count.
		assertEquals(cl.getClusters().get(0).getInteractions(), cback.getClusters().get(0).getInteractions());
	}
}
