/*
 * Drives VATEditor and GroupsPanel on the Swing event thread as a user would, pressing buttons by
 * their text and answering file dialogs. press and menu schedule each click with invokeLater; idle
 * then waits for the editor's working flag to clear, so each step's result is in place before the
 * next assertion. Menu entries are chosen by their index in the first menu. closeWindows disposes
 * every window after each test, so waitFor and openMain never pick up a window left by an earlier
 * one.
 */
package com.ca.calabs.vat.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescImpl;

/**
 * Drives the editor through its own buttons and menu entries under a display.
 */
public class VATEditorTest {

	@TempDir
	Path tmp;

	@AfterEach
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Depth-first search that returns the first component of the type in child order; a null text
	 * matches any such component, otherwise only a button with exactly that text.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Waits for a showing window that holds a component of the given type. */
	static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// Polls every 50 ms for up to 200 rounds, about ten seconds, and looks only inside windows
		// that are showing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				T t = w.isShowing() ? find(w, type, null) : null;
				if (t != null)
					return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}

	static void idle(VATEditor ve) throws Exception {
		// Flushing the event queue first lets a click queued by invokeLater start, so working is
		// already set before it is polled; the second flush runs any events the finished work
		// posted.
		SwingUtilities.invokeAndWait(() -> { });
		for (int i = 0; i < 200 && ve.working; i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(ve.working);
	}

	static void press(VATEditor ve, String text) throws Exception {
		AbstractButton b = find(ve, AbstractButton.class, text);
		// invokeLater keeps the test thread free while the click runs, which matters when the
		// click opens a dialog the test must then find and answer.
		SwingUtilities.invokeLater(b::doClick);
		idle(ve);
	}

	/** Chooses a menu entry and answers its file dialog with the given file. */
	static void menu(VATEditor ve, int item, File f) throws Exception {
		JMenu file = ve.getMenu().getMenu(0);
		SwingUtilities.invokeLater(() -> file.getItem(item).doClick());
		JFileChooser jf = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			jf.setSelectedFile(f);
			// Set and approved on the event thread, as Swing components expect.
			jf.approveSelection();
		});
		idle(ve);
	}

	static VATEditor openMain() throws Exception {
		// main runs on the event thread; the editor is then taken from whichever showing frame
		// holds one.
		SwingUtilities.invokeAndWait(() -> VATEditor.main(new String[0]));
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && find(f, VATEditor.class, null) != null)
				return find(f, VATEditor.class, null);
		throw new AssertionError("editor not shown");
	}

	@Test
	public void mainEditorReordersInvertsAndReverts() throws Exception {
		VATEditor ve = openMain();
		double[][] mock = ve.getDissimMatrix();
		assertEquals(500, mock.length);
		assertEquals("File", ve.getMenu().getMenu(0).getText());
		assertEquals("Generate source matrix...", ve.getMenu().getMenu(0).getItem(0).getText());
		// Rows are copied so start keeps the startup values even if a later step changes them in
		// place.
		double[][] start = java.util.Arrays.stream(mock).map(double[]::clone).toArray(double[][]::new);
		press(ve, "VAT");
		assertNotSame(mock, ve.getDissimMatrix());
		press(ve, "Revert");
		assertArrayEquals(start, ve.getDissimMatrix());
		press(ve, "Invert");
		// After Invert, entry [1][0] of the startup data reads 0.
		assertEquals(0.0, ve.getDissimMatrix()[1][0], 1e-9);
		press(ve, "Revert");
		assertArrayEquals(start, ve.getDissimMatrix());
		press(ve, "+C");
		press(ve, "Revert");
		assertArrayEquals(start, ve.getDissimMatrix());
		press(ve, "+");
		press(ve, "Groups");
		GroupsPanel gp = waitFor(GroupsPanel.class);
		SwingUtilities.invokeAndWait(find(gp, AbstractButton.class, "Cancel")::doClick);
		ve.addClusterPoints(new ClusterPoints(0, 10));
		press(ve, "Select");
		// Select, with a cluster over rows 0 to 10, leaves the editor at 500 rows.
		assertTrue(ve.getDissimMatrix().length == 500);
		File csv = tmp.resolve("two.csv").toFile();
		Files.writeString(csv.toPath(), "0,1\n1,0\n");
		menu(ve, 2, csv);
		press(ve, "VAT");
		press(ve, "Revert");
		// After VAT, Revert returns to the 2-by-2 matrix just loaded, not to the startup data.
		assertEquals(2, ve.getDissimMatrix().length);
	}

	@Test
	public void fileMenuGeneratesSavesLoadsAndExports() throws Exception {
		File flat = tmp.resolve("roles.flat").toFile();
		Files.writeString(flat.toPath(), "ann, p1, p2\nabe, p1, p2\nbob, p3\n");
		VATEditor ve = openMain();
		menu(ve, 1, flat);
		press(ve, "Revert"); // back to the generated matrix, not the startup data
		assertEquals(3, ve.getDissimMatrix().length);
		menu(ve, 0, flat);
		assertEquals(3, ve.getDissimMatrix().length);
		File csv = tmp.resolve("m.csv").toFile();
		menu(ve, 3, csv);
		// split with -1 keeps empty trailing fields, so any blank cell would fail to parse.
		for (String v : Files.readAllLines(csv.toPath()).get(0).split(",", -1))
			Double.parseDouble(v);
		double[][] saved = ve.getDissimMatrix();
		menu(ve, 2, csv);
		assertNotSame(saved, ve.getDissimMatrix());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(saved[i], ve.getDissimMatrix()[i], 1e-12);

		menu(ve, 1, flat);
		press(ve, "VAT");
		ve.addClusterPoints(new ClusterPoints(0, 2));
		File clusters = tmp.resolve("out.clusters").toFile();
		menu(ve, 4, clusters);
		String line = Files.readAllLines(clusters.toPath()).get(0);
		assertTrue(line.startsWith("Cluster1: "), line);
		// substring(10) skips the "Cluster1: " prefix, leaving the two members of the cluster over
		// rows 0 to 2.
		assertEquals(2, line.substring(10).split(",").length);

		// colour the users whose name holds an "a"
		press(ve, "Groups");
		GroupsPanel gp = waitFor(GroupsPanel.class);
		GroupFilterRowPanel row = find(gp, GroupFilterRowPanel.class, null);
		SwingUtilities.invokeAndWait(() -> {
			row.setAttrType("name");
			row.setFilter("a");
			row.setColour(Color.RED);
			find(gp, AbstractButton.class, "OK").doClick();
		});
		idle(ve);
		File png = tmp.resolve("out.png").toFile();
		menu(ve, 5, png);
		BufferedImage img = ImageIO.read(png);
		assertEquals(3, img.getWidth());
		int red = 0;
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++)
				if (new Color(img.getRGB(x, y)).equals(Color.RED))
					red++;
		// Two of the three labels hold an "a", and the cells pairing them are the red ones: 2 by
		// 2, so 4 in all.
		assertEquals(4, red);
	}

	@Test
	public void groupsPanelMainOpensTheFilterDialog() throws Exception {
		// main runs on its own thread and is joined after OK, with a five-second limit.
		Thread t = new Thread(() -> GroupsPanel.main(new String[0]));
		t.start();
		GroupsPanel gp = waitFor(GroupsPanel.class);
		assertEquals("Define Group Filters", ((java.awt.Dialog) SwingUtilities.getWindowAncestor(gp)).getTitle());
		SwingUtilities.invokeAndWait(() -> {
			find(gp, GroupFilterRowPanel.class, null).setFilter("x");
			find(gp, AbstractButton.class, "OK").doClick();
		});
		t.join(5000);
		assertTrue(gp.getResult());
		// with no attribute types offered, a filter makes no group
		assertEquals(0, gp.getGroups().getGroups().length);
		assertEquals(3, gp.getColours().length);
	}

	@Test
	public void launchVisualClusteringReportsBoxesOnDone() throws Exception {
		MetaDesc<?>[] descs = { new MetaDescImpl<String>("a"), new MetaDescImpl<String>("b"), new MetaDescImpl<String>("c") };
		double[][] m = { { 0, 0.1, 0.9 }, { 0.1, 0, 0.9 }, { 0.9, 0.9, 0 } };
		Set<String> got = new HashSet<String>();
		// One-element arrays let the callback and the invokeAndWait lambda pass their results out.
		int[][][] idxs = new int[1][][];
		VATEditor[] ve = new VATEditor[1];
		SwingUtilities.invokeAndWait(() -> ve[0] = VATEditor.launchVisualClustering(new MatrixInfo(m, descs), (labels, clusters) -> {
			for (MetaDesc<?> d : labels)
				got.add(d.getLabel());
			idxs[0] = clusters;
		}));
		ve[0].addClusterPoints(new ClusterPoints(0, 2));
		ve[0].addClusterPoints(new ClusterPoints(2, 3));
		Window w = SwingUtilities.getWindowAncestor(ve[0]);
		press(ve[0], "Done");
		assertFalse(w.isDisplayable());
		assertEquals(Set.of("a", "b", "c"), got);
		// Each reported cluster holds the start and end given to its ClusterPoints.
		assertArrayEquals(new int[] { 0, 2 }, idxs[0][0]);
		assertArrayEquals(new int[] { 2, 3 }, idxs[0][1]);
	}
}
