package com.ca.calabs.roleengineering.vat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.ca.calabs.vat.AllDescriptions;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;

public class RoleVATProgramsTest {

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
		assertEquals(0.5, mi.getMatrix()[a][p], 1e-9);
		MatrixInfo pm = RoleVAT.createPermissionDissimilarityMatrix(new File("data/group.flat"), null);
		assertNotNull(pm.getDescs()[6]);
	}

	@Test
	public void exampleAndTestProgramsWriteUnderData() {
		String out = captured(() -> RoleVATExample.main(new String[0]));
		assertTrue(out.contains("perm2=[Bob, Sue]"));
		assertTrue(new File("data/RoleVatExamplePermissionUsers.matrix.png").isFile());
		captured(() -> RoleVATTest.main(new String[0]));
		assertTrue(new File("data/RoleVatTest.png").isFile());
	}

	@Test
	public void dataCheckPrintsGroupsMissingFromTheGroupsFile() {
		assertEquals("scanners\ndone\n", captured(() -> DataCheck.main(new String[0])).replace("\r", ""));
	}

	@Test
	public void parsersLinkUsersAndResources() throws Exception {
		AllDescriptions<String> all = new FlatFileParser().parseFile(
				new ByteArrayInputStream("u1, r1, r2\nu2, r2\nu1, r3\n".getBytes()));
		assertEquals(2, all.getDesc("users").size());
		assertEquals(3, all.getDesc("resources").size());
		for (MetaDesc<String> u : all.getDesc("users"))
			if (u.getLabel().equals("u1"))
				assertEquals(3, u.getAssoc().size());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new FlatFileParser().writeToFile(all, os);
		assertEquals(2, os.toString().trim().split("\n").length);
	}
}
