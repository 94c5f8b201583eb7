/*
 * Covers the command-line VAT tools and matrix helpers: sample-image generation, VAT and FastVAT
 * ordering, random clusters fed to FastVAT, Euclidean dissimilarity, CSV reading and writing, BEA
 * ordering and group-coloured images. Programs that read stdin or print to stdout are run through
 * runMain, which swaps both streams for the duration of the call. Files go to a temporary folder,
 * except where a program writes its own fixed path under data/.
 */
package com.ca.calabs.vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.roleengineering.vat.FlatFileParser;

public class VatToolsTest {

	@TempDir
	Path tmp;

	/**
	 * Both System.in and System.out are restored in finally, so a main that throws does not leave
	 * the test JVM reading the fake input.
	 */
	static String runMain(String stdin, ThrowingMain main) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(stdin.getBytes()));
			System.setOut(new PrintStream(buf, true));
			main.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Lets mains that declare checked exceptions be passed as lambdas.
	 */
	interface ThrowingMain { void run() throws Exception; }

	@Test
	public void vatTestReordersSampleMatrixIntoPng() throws Exception {
		VatTest.main(new String[0]);
		BufferedImage img = ImageIO.read(new File("data/test_out"));
		assertEquals(6, img.getWidth());
		// the two groups of three end up as two dark blocks on the diagonal
		assertTrue(img.getRaster().getSample(1, 0, 0) < 64);
		assertTrue(img.getRaster().getSample(3, 0, 0) > 192);
	}

	@Test
	public void vatOrderPutsNearPointsNextToEachOther() {
		// 0 and 2 are close, 1 and 3 are close
		double[][] d = { { 0, 1, 0.1, 0.9 }, { 1, 0, 0.8, 0.1 }, { 0.1, 0.8, 0, 1 }, { 0.9, 0.1, 1, 0 } };
		int[] idx = FastVAT.vatReorder1(d).getIndices();
		assertEquals(Math.abs(pos(idx, 0) - pos(idx, 2)), 1);
		assertEquals(Math.abs(pos(idx, 1) - pos(idx, 3)), 1);
		// The reordered matrix starts with a close pair, so its first off-diagonal entry is 0.1.
		assertEquals(0.1, VAT.vatReorder(d)[0][1], 1e-9);
	}

	private static int pos(int[] a, int v) {
		for (int i = 0; i < a.length; i++)
			if (a[i] == v) return i;
		return -1;
	}

	@Test
	public void randomClustersFeedFastVatWithAndWithoutInvert() throws Exception {
		// The two input lines together yield ten points, each with two coordinates.
		String pts = runMain("1,1,0.1,5\n9,9,0.1,5\n", () -> RandomClusterGenerator.main(new String[0]));
		assertEquals(10, pts.trim().split("\n").length);
		assertEquals(2, pts.split("\n")[0].split(",").length);
		File in = tmp.resolve("pts.csv").toFile();
		Files.writeString(in.toPath(), pts);
		File plain = tmp.resolve("plain.png").toFile();
		File inv = tmp.resolve("inv.png").toFile();
		FastVAT.run(new String[] { "-p", in.getPath(), "-o", plain.getPath() });
		FastVAT.run(new String[] { "-p", in.getPath(), "-I", "-o", inv.getPath() });
		BufferedImage a = ImageIO.read(plain);
		BufferedImage b = ImageIO.read(inv);
		assertEquals(10, a.getWidth());
		// The plain image has a black diagonal, and -I flips its top-left pixel to white, 255.
		assertEquals(0, a.getRaster().getSample(0, 0, 0));
		assertEquals(255, b.getRaster().getSample(0, 0, 0));
	}

	@Test
	public void euclidDissimilarityReadsPointsAndWritesCommaMatrix() throws Exception {
		String out = runMain("0,0\n3,4\n", () -> EuclidDissimilarity.main(new String[0]));
		double[][] m = new CSVConverter(",").readCSV(new StringReader(out));
		assertEquals(2, m.length);
		assertEquals(0.0, m[0][0]);
		// The raw distance from (0,0) to (3,4) is 5, yet the entry is at most 1, so the written
		// matrix is scaled.
		assertTrue(m[0][1] > 0 && m[0][1] <= 1.0);
		assertEquals(m[0][1], m[1][0]);
	}

	@Test
	public void csvSkipsCommentsAndRoundTrips() throws Exception {
		CSVConverter csv = new CSVConverter();
		// The # line is skipped, and both comma-space and tab separate values, giving rows {1,2}
		// and {3,4}.
		double[][] m = csv.readCSV(new StringReader("# c\n1, 2\n3\t4\n"));
		assertEquals(3.0, m[0][1]);
		java.io.StringWriter w = new java.io.StringWriter();
		new CSVConverter(",").writeCSV(w, m);
		assertEquals("1.0,2.0\n3.0,4.0\n", w.toString());
		java.io.StringWriter w2 = new java.io.StringWriter();
		// Output with the default separator is checked only by reading it back, not by its exact
		// text.
		csv.writeCSV(w2, m);
		assertEquals(4.0, csv.readCSV(new StringReader(w2.toString()))[1][1]);
	}

	@Test
	public void beaReorderKeepsLabelsWithTheirRows() throws Exception {
		BEA_main();
		MetaDesc<?>[] descs = { new MetaDescImpl<String>("a"), new MetaDescImpl<String>("b"), new MetaDescImpl<String>("c") };
		double[][] d = { { 0, 0.9, 0.1 }, { 0.9, 0, 0.8 }, { 0.1, 0.8, 0 } };
		// A zero diagonal after reordering shows that rows and columns moved together.
		MatrixInfo r = MatrixGenerator.beaReorder(new MatrixInfo(d, descs));
		assertEquals(3, r.getDescs().length);
		for (int i = 0; i < 3; i++)
			assertEquals(0.0, r.getMatrix()[i][i]);
	}

	private static void BEA_main() throws Exception {
		// BEA's main prints this ordering of its own data; carriage returns are removed before
		// comparing.
		assertEquals("[A1, A3, A2, A4]\n", runMain("", () -> com.ca.calabs.vat.bea.BEA.main(new String[0])).replace("\r", ""));
	}

	@Test
	public void groupColoursPairsThatShareAGroup() throws Exception {
		AllDescriptions<String> all = new FlatFileParser().parseFile(
				new ByteArrayInputStream("ann, p1, p2\nabe, p1, p2\nbob, p3\n".getBytes()));
		MatrixInfo mi = MatrixGenerator.vatReorder(MatrixGenerator.createDissimMatrix(all.getDesc("users"), new JaccardDistance<Object>()));
		// One group selects descriptors whose name matches a.*; cells pairing two members are
		// drawn red, and all others are grey, with equal red and blue.
		GroupDefn[] groups = { new AttribGroupDefn("a", AttribGroupDefn.NAME, "a.*") };
		BufferedImage img = MatrixGenerator.drawColourMatrix(mi.getMatrix(), mi.getDescs(), groups);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				Color c = new Color(img.getRGB(i, j));
				boolean bothA = mi.getDescs()[i].getLabel().startsWith("a") && mi.getDescs()[j].getLabel().startsWith("a");
				if (bothA)
					assertEquals(Color.RED, c);
				else
					assertEquals(c.getRed(), c.getBlue());
			}
		}
		assertEquals(8, GroupMatrix.getNColours(8).length);
		// getNColours(8) gives eight colours, all different.
		assertEquals(8, java.util.Arrays.stream(GroupMatrix.getNColours(8)).distinct().count());
	}
}
