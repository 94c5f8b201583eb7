package com.ca.calabs.bilby.input;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.ILibView;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

public class PairFilesTest {

	@TempDir
	Path tmp;

	static final List<String[]> PAIRS = Arrays.asList(new String[] { "GET a\r\n", "OK \"a\"\u0001\r\n" },
			new String[] { "GET bb\r\n", "OK bb\r\n" }, new String[] { "PUT c\r\n", "DONE\r\n" });

	String f(String name) {
		return tmp.resolve(name).toString();
	}

	static String stdout(Runnable r) {
		PrintStream o = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(b, true));
			r.run();
		} finally {
			System.setOut(o);
		}
		return b.toString();
	}

	@Test
	public void bothPairFormatsRoundTripAndLoadAsLibraries() throws Exception {
		ILibIO.outputJsonPairs(f("p.json"), PAIRS);
		List<String[]> back = ILibIO.readJsonPairs(f("p.json"));
		assertEquals(3, back.size());
		assertArrayEquals(PAIRS.get(0), back.get(0));

		Cedar2Gson.main(new String[] { ".json", ".gson", f("p.json") });
		assertTrue(Files.readString(tmp.resolve("p.gson")).startsWith("[[\"GET a"));
		for (InteractionLibrary il : new InteractionLibrary[] { ILibIO2.readJsonPairsAsILib(f("p.gson")),
				ILibIO.genericLoadILib(f("p.gson")), ILibIO.genericLoadILib(f("p.json")) }) {
			assertEquals(3, il.size());
			assertEquals("GET bb\r\n", il.getInteraction(1).getRequest().getDataAsString());
			assertEquals("DONE\r\n", il.getInteraction(2).getResponses().get(0).getDataAsString());
		}
		ILibIO.outputILibAsJsonPairs(f("q.json"), ILibIO.readJsonPairsAsILib(f("p.json")));
		assertArrayEquals(PAIRS.get(2), ILibIO.readJsonPairs(f("q.json")).get(2));
	}

	@Test
	public void wholeLibraryRoundTripsAsGson() throws Exception {
		FullILib lib = new FullILib("dev");
		lib.setDelim("\r\n");
		lib.setRecordTime(1000L);
		lib.add(new Interaction(new Message("1.2.3.4:5", "6.7.8.9:80", "HELLO\r\n"),
				Arrays.asList(new Message("r1\r\n"), new Message("r2\r\n")), -1, 250, null));
		lib.add(new Interaction(new Message("BYE\r\n"), new Message("CIAO\r\n")));
		ILibIO2.outputILib(f("avd.json"), lib);
		InteractionLibrary back = ILibIO2.readILib(f("avd.json"));
		assertEquals(2, back.size());
		assertEquals("\r\n", back.getDelim());
		assertEquals(1000L, ((FullILib) back).getRecordTime());
		Interaction t = back.getInteraction(0);
		assertEquals(250, t.getRqTime());
		assertEquals("6.7.8.9:80", t.getRequest().getDestination());
		assertEquals(2, t.getResponses().size());

		ILibIO2.outputILib(f("view.json"), new ILibView(lib, Arrays.asList(1L)));
		InteractionLibrary v = ILibIO2.readILib(f("view.json"));
		assertTrue(v instanceof FullILib);
		assertEquals("CIAO\r\n", v.getInteraction(1).getResponses().get(0).getDataAsString());
	}

	@Test
	public void selectorAndTextExtractorWritePairFiles() throws Exception {
		ILibIO.outputJsonPairs(f("in.json"), PAIRS);
		RandomJsonSelector.main(new String[] { f("in.json"), f("out.json"), "2", "7" });
		List<String[]> sel = ILibIO.readJsonPairs(f("out.json"));
		assertEquals(2, sel.size());
		assertTrue(!Arrays.equals(sel.get(0), sel.get(1)));

		// a header line before the first request
		Files.writeString(tmp.resolve("t.txt"), "trace of 1 May\n> login bob\nwelcome bob\n> list\nitem1\n");
		stdout(() -> {
			try {
				TextToJsonExtractor.main(new String[] { f("t.txt"), f("t.json"), ">", "true" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		List<String[]> tx = ILibIO.readJsonPairs(f("t.json"));
		assertEquals(2, tx.size());
		assertArrayEquals(new String[] { "> list", "item1" }, tx.get(1));
	}

	@Test
	public void weightingsCalcPrintsPerPositionEntropyOfAPairFile() throws Exception {
		ILibIO.outputJsonPairs(f("w.json"), PAIRS);
		String[] raw = stdout(() -> run(f("w.json"))).trim().split("\\s+");
		// "GET a", "GET bb", "PUT c": position 0 holds G,G,P
		assertEquals(8, raw.length);
		assertEquals(2.0, Double.parseDouble(raw[0]));
		assertEquals(1.0, Double.parseDouble(raw[2]));
		String[] ws = stdout(() -> run("-w", f("w.json"))).trim().split("\\s+");
		assertEquals(8, ws.length);
		assertTrue(Integer.parseInt(ws[0]) > Integer.parseInt(ws[2]), String.join(" ", ws));
		// the responses "OK ..", "OK bb", "DONE" hold ' ', ' ', N at position 2: as diverse as position 0
		String[] rs = stdout(() -> run("-rsp", "-w", f("w.json"))).trim().split("\\s+");
		assertEquals(rs[0], rs[2], String.join(" ", rs));
	}

	private static void run(String... args) {
		try {
			WeightingsCalc.main(args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
