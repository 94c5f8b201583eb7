/*
 * Exercises the role-VAT programs and parsers against the sample files under data/ and against
 * small files written to a temporary folder. Program mains are run directly, with captured
 * swapping System.out so their printed text can be asserted, and the image and matrix files they
 * write under data/ are read back. These tests change three pieces of process-wide state:
 * System.out, the default Locale and RoleVAT.permissionUserCount. Each is restored in a finally
 * block, so a failing assertion does not carry into the next test.
 */
package com.ca.calabs.roleengineering.vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.vat.AllDescriptions;
import com.ca.calabs.vat.CSVConverter;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;

public class RoleVATProgramsTest {

	/**
	 * Redirects System.out into an autoflushing buffer while r runs and restores the old stream in
	 * finally, so a runnable that throws still leaves stdout as it was; the text is decoded with
	 * the platform charset.
	 */
	private static String captured(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buf, true));
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void roleVatRunWritesPermissionAndUserImages() throws Exception {
		File perm = new File("data/group.flatPermission.matrix");
		File user = new File("data/group.flatUser.matrix");
		// Deleting first makes the two reads below see images from this run, not files left by an
		// earlier one.
		perm.delete();
		user.delete();
		RoleVATRun.main(new String[0]);
		assertEquals(7, ImageIO.read(perm).getWidth());
		assertEquals(6, ImageIO.read(user).getWidth());
	}

	@Test
	public void userMatrixIsLabelledByItsUsers() {
		MatrixInfo mi = RoleVAT.createUserDissimilarityMatrix("data/group.flat");
		assertEquals(6, mi.getDescs().length);
		Set<String> labels = new HashSet<String>();
		for (MetaDesc<?> d : mi.getDescs())
			labels.add(d.getLabel());
		assertTrue(labels.contains("anu") && labels.contains("mei"));
		// anu (perm1,3,4) and peter (perm1,4,6) share two of four permissions
		int a = -1, p = -1;
		for (int i = 0; i < 6; i++) {
			if (mi.getDescs()[i].getLabel().equals("anu")) a = i;
			if (mi.getDescs()[i].getLabel().equals("peter")) p = i;
		}
		// a and p are looked up by label because the test does not rely on the order of descs;
		// with two of four permissions shared, the expected entry is 0.5.
		assertEquals(0.5, mi.getMatrix()[a][p], 1e-9);
		MatrixInfo pm = RoleVAT.createPermissionDissimilarityMatrix(new File("data/group.flat"), null);
		assertNotNull(pm.getDescs()[6]);
	}

	@Test
	public void permissionsOfAUserOnTwoLinesAreCountedOnce(@TempDir Path tmp) throws Exception {
		// p1 is held by u1 alone, so with a limit of one user it is junk; u1 and u2 then share p2
		File f = Files.writeString(tmp.resolve("twice.flat"), "u1, p1\nu2, p2\nu1, p2\n").toFile();
		// permissionUserCount is static, so it is reset to 0 in finally for the tests that follow.
		RoleVAT.permissionUserCount = 1;
		try {
			MatrixInfo mi = RoleVAT.createUserDissimilarityMatrix(f);
			assertEquals(2, mi.getDescs().length);
			// With p1 dropped, both users hold only p2, and u1's two lines count as one user,
			// giving two rows and a distance of 0.
			assertEquals(0.0, mi.getMatrix()[0][1], 1e-9);
		} finally {
			RoleVAT.permissionUserCount = 0;
		}
	}

	@Test
	public void exampleAndTestProgramsWriteUnderData() throws Exception {
		Locale locale = Locale.getDefault();
		String out;
		try {
			Locale.setDefault(Locale.GERMANY); // decimal comma
			out = captured(() -> RoleVATExample.main(new String[0]));
		} finally {
			Locale.setDefault(locale);
		}
		// The matrix file is read with a comma separator even though the run used a decimal-comma
		// locale, so this passes only when the file's numbers are not written in the locale's
		// format.
		double[][] m = new CSVConverter(",").readCSV(new FileReader("data/RoleVatExamplePermissionUsers.matrix"));
		assertEquals(6, m.length);
		assertEquals(0.75, m[0][1], 1e-9);
		assertTrue(out.contains("perm2=[Bob, Sue]"));
		assertTrue(new File("data/RoleVatExamplePermissionUsers.matrix.png").isFile());
		captured(() -> RoleVATTest.main(new String[0]));
		assertTrue(new File("data/RoleVatTest.png").isFile());
	}

	@Test
	public void dataCheckPrintsGroupsMissingFromTheGroupsFile() {
		// Carriage returns are removed so the comparison holds with either line ending.
		assertEquals("scanners\ndone\n", captured(() -> DataCheck.main(new String[0])).replace("\r", ""));
	}

	@Test
	public void parsersLinkUsersAndResources(@TempDir Path tmp) throws Exception {
		AllDescriptions<String> all = new FlatFileParser().parseFile(
				new ByteArrayInputStream("u1, r1, r2\nu2, r2\nu1, r3\n".getBytes()));
		assertEquals(2, all.getDesc("users").size());
		assertEquals(3, all.getDesc("resources").size());
		for (MetaDesc<String> u : all.getDesc("users"))
			if (u.getLabel().equals("u1"))
				assertEquals(3, u.getAssoc().size());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new FlatFileParser().writeToFile(all, os);
		// One line per user: u1's two input lines are written back as a single line.
		assertEquals(2, os.toString().trim().split("\n").length);
		// a CFG file in UTF-8 with a byte order mark
		File cfg = Files.write(tmp.resolve("a.cfg"), "\uFEFFUser, 1, ann\nRes, 7, a, b, c\nUser-Res, 1, 7\n".getBytes("UTF-8")).toFile();
		EurekifyParser<String> eu = new EurekifyParser<String>(cfg.toURI());
		AllDescriptions<String> ad = eu.parseFile(new FileInputStream(cfg));
		MetaDesc<String> ann = ad.getDesc("users").iterator().next();
		assertEquals("ann", ann.getLabel());
		assertEquals(1, ann.getAssoc("resources").size());
		// saving CFG files is not supported, and an existing file is left as it was
		assertThrows(UnsupportedOperationException.class, () -> eu.writeToFile(ad, cfg));
		// The file still has its three lines after the refused save.
		assertEquals(3, Files.readAllLines(cfg.toPath()).size());
	}
}
