/*
 * Tests command-line parsing against one fixed set of a string option, a flag, a port option and
 * help. Each parse call sends the handler's console output into err. The first test covers short,
 * clustered and long forms and the order in which parsed arguments are handed back. The second
 * test checks that bad values, unknown options, misplaced values, stray words, help and an empty
 * command line all leave isAllOk false.
 */
package com.ca.knowthings.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class CmdLineArgumentHandlerTest {

	private final StringArgument name = new StringArgument('a', "avdName", "<AVD Name>", "name");
	private final FlagArgument responder = new FlagArgument('r', "responder", "responder mode");
	private final PortArgument port = new PortArgument('s', "svcport", "<Port>", "port");
	/**
	 * JUnit builds a new instance for each test method, so these arguments and their parsed values
	 * are not shared between tests.
	 */
	private final CmdLineArgumentSet set = new CmdLineArgumentSet(name, responder, port, new CmdLineArgument.Help());

	/**
	 * Holds everything printed to System.out or System.err during the most recent parse call.
	 */
	private String err;

	/**
	 * Points both standard streams at one buffer for the duration of the constructor, since
	 * messages may go to either stream. The finally block restores both streams and captures the
	 * text even when parsing throws.
	 */
	private CmdLineArgumentHandler parse(String... args) {
		PrintStream e = System.err, o = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setErr(new PrintStream(buf, true));
			System.setOut(new PrintStream(buf, true));
			return new CmdLineArgumentHandler(set, args, true);
		} finally {
			System.setErr(e);
			System.setOut(o);
			err = buf.toString();
		}
	}

	@Test
	public void shortLongAndClusteredForms() {
		// "-rs" clusters the flag r with s, and s takes the following word, 8111, as its value.
		CmdLineArgumentHandler h = parse("-rs", "8111", "--avdName=dev1");
		assertTrue(h.isAllOk());
		assertEquals(Integer.valueOf(8111), port.getValue(h));
		assertEquals("dev1", name.getValue(h));
		assertTrue(h.hasArgument(responder));
		assertEquals(responder, h.getNextArgument().getArgument());
		// The next getNextArgument call is expected to return name, not port. So collecting port
		// as a dependent of responder must move the cursor past port.
		assertEquals(1, h.getDependentArguments(port, responder).size());
		assertEquals(name, h.getNextArgument().getArgument());
	}

	@Test
	public void errorsAndHelpStopTheCaller() {
		assertFalse(parse("-s", "70000").isAllOk());
		assertTrue(err.contains("between 1 and 65535"));
		assertFalse(parse("-s", "x").isAllOk());
		assertFalse(parse("-q").isAllOk());
		assertTrue(err.contains("Unsupported argument \"-q\" found."), err);
		// s is not the last letter of its cluster, so it gets no value, and "80" is not treated as
		// its value.
		assertFalse(parse("-sr", "80").isAllOk());
		assertTrue(err.contains("Missing value"));
		assertFalse(parse("--responder=yes").isAllOk());
		assertTrue(err.contains("Value not allowed"));
		// A bare word is rejected because the set declares no argument that takes one.
		assertFalse(parse("free").isAllOk());
		assertTrue(err.contains("Too many arguments"));
		CmdLineArgumentHandler h = parse("-h");
		assertFalse(h.isAllOk());
		assertTrue(h.isShowHelp());
		assertTrue(err.contains("--avdName=<AVD Name>"));
		// An empty command line is expected to show help as well.
		assertTrue(parse().isShowHelp());
		// An option that was not given yields null rather than a default.
		assertNull(port.getValue(parse("-r")));
	}
}
