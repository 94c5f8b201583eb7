/*
 * Tests the capture-based device tools end to end. Synthetic pcap files are built byte by byte,
 * read directly by PcapToJsonExtractor, and given to AvdModeler, AvdRunner and AvdArchive, which
 * run as child JVMs whose working folder is bin/. The device files those programs make are read
 * from avdevices under the temporary root, beside bin/. Every test starts from a fresh bin folder
 * and the little-endian default capture written in capture. run collects a child's stdout, while
 * play adds a loopback line server for the runner to talk to.
 */
package com.ca.knowthings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.input.ILibIO2;
import com.ca.calabs.bilby.input.PcapToJsonExtractor;

/**
 * Runs modelAVD, runAVD and AvdArchive as a user does: a child JVM working in a bin/ folder.
 */
public class AvdProgramsTest {

	/**
	 * Port of the recorded service, which is also the port given to the modeler with -p.
	 */
	static final int SVC = 7777;

	@TempDir
	Path root;
	Path bin;
	Path pcap;

	@BeforeEach
	public void capture() throws Exception {
		bin = Files.createDirectories(root.resolve("bin"));
		pcap = root.resolve("capture.pcap");
		writePcap(pcap, ByteOrder.LITTLE_ENDIAN);
	}

	/** A CRLF line protocol between 127.0.0.1:40000 and 127.0.0.1:7777, one second between requests. */
	public static void writePcap(Path f, ByteOrder order) throws Exception {
		// The GET request arrives in two segments one millisecond apart, with CR and LF split
		// between them. Its reply holds two lines in one segment, which the library reports as two
		// responses.
		writePcap(f, order, new Object[][] { { 1000, 40000, SVC, "HELLO alice\r\n" }, { 1010, SVC, 40000, "HI alice\r\n" },
				{ 2000, 40000, SVC, "GET 1234\r" }, { 2001, 40000, SVC, "\n" }, { 2010, SVC, 40000, "ITEM 1234 OK\r\nEND\r\n" },
				{ 3000, 40000, SVC, "BYE\r\n" }, { 3010, SVC, 40000, "CIAO\r\n" } });
	}

	/** Writes the frames {time in ms, source port, destination port, payload}. */
	static void writePcap(Path f, ByteOrder order, Object[][] frames) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer h = ByteBuffer.allocate(24).order(order);
		// The 24-byte pcap global header holds the magic number, version 2.4, zone and accuracy 0,
		// snap length 65535 and link type 1 for Ethernet. It is written in the chosen byte order,
		// so both orders can be tested.
		h.putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535).putInt(1);
		out.write(h.array());
		for (Object[] x : frames)
			frame(out, order, (Integer) x[0], (Integer) x[1], (Integer) x[2], (String) x[3]);
		Files.write(f, out.toByteArray());
	}

	static void frame(ByteArrayOutputStream out, ByteOrder order, long ms, int sport, int dport, String payload) throws Exception {
		byte[] data = payload.getBytes(StandardCharsets.ISO_8859_1);
		// An Ethernet frame shorter than 60 bytes is padded, so a one-byte payload gives 14 + 20 +
		// 20 + 1 = 55 bytes and a 60-byte buffer.
		ByteBuffer p = ByteBuffer.allocate(Math.max(60, 54 + data.length)); // Ethernet pads to 60
		p.put(new byte[12]).putShort((short) 0x0800);
		// IPv4 header with no options: 0x45, a total length counting only the IP and TCP headers
		// and the payload, TTL 64, protocol 6 for TCP and checksum 0. These network headers stay
		// big-endian whatever the file's byte order.
		p.put((byte) 0x45).put((byte) 0).putShort((short) (40 + data.length)).putInt(0).put((byte) 64).put((byte) 6).putShort((short) 0);
		p.put(new byte[] { 127, 0, 0, 1, 127, 0, 0, 1 });
		// A 20-byte TCP header (offset 0x50) with PSH and ACK set and with sequence and
		// acknowledgement numbers of 0 in every segment.
		p.putShort((short) sport).putShort((short) dport).putInt(0).putInt(0).put((byte) 0x50).put((byte) 0x18).putShort((short) 65535).putInt(0);
		p.put(data);
		ByteBuffer r = ByteBuffer.allocate(16).order(order);
		// The record header splits ms into seconds and microseconds, so 2001 ms gives 2 s and 1000
		// µs; the captured and original lengths both count the padding.
		r.putInt((int) (ms / 1000)).putInt((int) (ms % 1000) * 1000).putInt(p.capacity()).putInt(p.capacity());
		out.write(r.array());
		out.write(p.array());
	}

	/** Runs a main class in a child JVM in the bin/ folder and returns its stdout. */
	Process start(String stdin, String cp, Class<?> main, String... args) throws Exception {
		// The child uses the same java executable as the test JVM and is given its classpath
		// explicitly.
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", cp, main.getName()));
		cmd.addAll(List.of(args));
		// stderr is discarded so a full pipe can never stall the child, and closing stdin after
		// writing gives the child end of input.
		Process p = new ProcessBuilder(cmd).directory(bin.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(stdin.getBytes());
		}
		return p;
	}

	String run(String stdin, Class<?> main, String... args) throws Exception {
		Process p = start(stdin, System.getProperty("java.class.path"), main, args);
		// stdout is read to its end before waiting, so the child is not blocked on a full pipe;
		// the 60-second wait then guards against a hang.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out;
	}

	String model(String... extra) throws Exception {
		List<String> a = new ArrayList<String>(List.of("-f", pcap.toString(), "-i", "127.0.0.1", "-p", "" + SVC));
		a.addAll(List.of(extra));
		return run("", AvdModeler.class, a.toArray(new String[0]));
	}

	@Test
	public void pcapBecomesInteractionLibrary() throws Exception {
		for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
			writePcap(pcap, order);
			InteractionLibrary il = PcapToJsonExtractor.readPcapAsILib(new InetSocketAddress("127.0.0.1", SVC), pcap.toString(), false, "\r\n");
			assertEquals(3, il.size());
			Interaction get = il.getInteraction(1);
			assertEquals("GET 1234\r\n", get.getRequest().getDataAsString());
			assertEquals("127.0.0.1:40000", get.getRequest().getSource());
			assertEquals(2, get.getResponses().size());
			assertEquals("END\r\n", get.getResponses().get(1).getDataAsString());
			// 1001 is 2001, the time of the segment that completes the request, less 1000.
			assertEquals(1001, get.getRqTime());
			assertEquals("\r\n", il.getDelim());
			assertEquals(1000, ((FullILib) il).getRecordTime());
			// Another port matches nothing, and with the boolean argument set, this capture gives
			// no interactions either.
			assertEquals(0, PcapToJsonExtractor.readPcapAsILib(new InetSocketAddress("127.0.0.1", 9), pcap.toString(), false, "\r\n").size());
			assertEquals(0, PcapToJsonExtractor.readPcapAsILib(new InetSocketAddress("127.0.0.1", SVC), pcap.toString(), true, "\r\n").size());
		}
		// two clients at the same time, their segments interleaved
		writePcap(pcap, ByteOrder.LITTLE_ENDIAN, new Object[][] { { 1000, 40000, SVC, "LOGIN carol\r\n" },
				{ 1001, 40001, SVC, "LOGIN dave\r\n" }, { 1010, SVC, 40000, "WELCOME carol\r\n" }, { 1011, SVC, 40001, "WELCOME dave\r\n" },
				{ 1020, 40000, SVC, "BAL 44" }, { 1021, 40001, SVC, "BAL 5555\r\n" }, { 1022, 40000, SVC, "31\r\n" },
				{ 1030, SVC, 40001, "5555 OK\r\n" }, { 1031, SVC, 40000, "4431 OK\r\n" } });
		List<String> pairs = new ArrayList<String>();
		for (Interaction i : PcapToJsonExtractor.readPcapAsILib(new InetSocketAddress("127.0.0.1", SVC), pcap.toString(), false, "\r\n")
				.getInteractions())
			pairs.add(i.getRequest().getDataAsString() + "-> " + i.getResponses().get(0).getDataAsString() + i.getResponses().size());
		// Segments are joined per client, so "BAL 44" and "31" form one request. The order follows
		// when each request completes: the second client's BAL ends at 1021, the first client's at
		// 1022.
		assertEquals(List.of("LOGIN carol\r\n-> WELCOME carol\r\n1", "LOGIN dave\r\n-> WELCOME dave\r\n1",
				"BAL 5555\r\n-> 5555 OK\r\n1", "BAL 4431\r\n-> 4431 OK\r\n1"), pairs);
	}

	@Test
	public void modelAvdWritesTheDeviceAndRejectsBadInput() throws Exception {
		assertTrue(model("-a", "dev").contains("Adaptive Virtual Device created: dev"));
		Path dev = root.resolve("avdevices/dev");
		assertEquals(3, ILibIO2.readILib(dev.resolve("avd.json").toString()).size());
		assertTrue(Files.readString(dev.resolve("avd.properties")).contains("com.ca.sv.opaque.substitution.minlen=4"));
		assertTrue(model().contains("created: avd1"));
		// Without -a, the device names count up, avd1 then avd2.
		assertTrue(model().contains("created: avd2"));

		// Naming an existing device prompts for replacement; answering N ends with advice to
		// choose another name.
		assertTrue(run("N\n", AvdModeler.class, "-f", pcap.toString(), "-i", "127.0.0.1", "-p", "" + SVC, "-a", "dev")
				.contains("Would you like to replace it? (Y/N)\nPlease run the command with a different avd name"));
		assertTrue(run("", AvdModeler.class, "-i", "127.0.0.1", "-p", "1").contains("AVD transaction source (pcap) has to be provided"));
		assertTrue(run("", AvdModeler.class, "-f", pcap.toString(), "-p", "1").contains("IP Address of the system under test is required"));
		assertTrue(run("", AvdModeler.class, "-f", pcap.toString(), "-i", "127.0.0.1").contains("Port number of the system under test is required"));
		Path txt = Files.copy(pcap, root.resolve("capture.txt"));
		// The same bytes under a .txt name are rejected, so this check goes by the file name.
		assertTrue(run("", AvdModeler.class, "-f", txt.toString(), "-i", "127.0.0.1", "-p", "1").contains("This is not a valid pcap file"));
		// Port 9 appears in no frame, so nothing is captured.
		assertTrue(run("", AvdModeler.class, "-f", pcap.toString(), "-i", "127.0.0.1", "-p", "9").contains("No transactions captured"));
	}

	@Test
	public void runAvdRespondsAsTheRecordedService() throws Exception {
		model("-a", "dev");
		int port;
		// Binding port 0 and closing the socket again picks a free port for the child to listen
		// on.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process p = start("", System.getProperty("java.class.path"), AvdRunner.class, "-a", "dev", "-r", "-s", "" + port);
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			assertTrue(out.readLine().contains("now running as a Responder on port " + port));
			try (Socket c = connect(port)) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				c.getOutputStream().write("HELLO alice\r\n".getBytes());
				assertEquals("HI alice", in.readLine());
				// A 10-second read timeout stops the test from hanging if a reply never comes.
				c.setSoTimeout(10000);
				c.getOutputStream().write("GET 5678\r\nBYE\r\n".getBytes()); // two requests in one read
				assertEquals("ITEM 5678 OK", in.readLine());
				assertEquals("END", in.readLine());
				assertEquals("CIAO", in.readLine());
			}
		} finally {
			p.destroy();
		}
	}

	/**
	 * Retries a refused connection every 100 ms and gives up after about a hundred tries, since
	 * the child may not be listening yet.
	 */
	static Socket connect(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Runs device dev as client of a line server that answers each line with reply(line), pausing
	 * half a second at each '|' in it; returns runAVD's output.
	 */
	String play(String dev, List<String> got, java.util.function.Function<String, String> reply) throws Exception {
		// Bound to loopback with a backlog of 5; try-with-resources closes it even if run fails.
		try (ServerSocket sut = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> {
				try (Socket s = sut.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						got.add(line);
						// split with -1 keeps empty parts, so "OK\r|\n" sends OK and CR, waits 500
						// ms, then sends LF; an empty reply sends nothing.
						String[] parts = reply.apply(line).split("\\|", -1);
						for (int i = 0; i < parts.length; i++) {
							if (i > 0)
								Thread.sleep(500);
							s.getOutputStream().write(parts[i].getBytes());
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			server.start();
			String out = run("", AvdRunner.class, "-a", dev, "-i", "127.0.0.1", "-p", "" + sut.getLocalPort());
			// The server loop ends when readLine returns null after the runner closes its side;
			// the join is capped at 10 seconds.
			server.join(10000);
			return out;
		}
	}

	@Test
	public void runAvdPlaysTheRequestsToTheSystemUnderTest() throws Exception {
		model("-a", "dev");
		List<String> got = new ArrayList<String>();
		long t0 = System.currentTimeMillis();
		// the LF of the first reply comes late: the client's reader must still take it with the CR
		String out = play("dev", got, line -> line.startsWith("GET") ? "A\r\nB\r\n" : "OK\r|\n");
		// Requests recorded at 1000, 2000 and 3000 ms are sent with the same spacing, so the run
		// takes at least 2000 ms.
		assertTrue(System.currentTimeMillis() - t0 >= 2000, "requests keep their recorded offsets");
		assertEquals(List.of("HELLO alice", "GET 1234", "BYE"), got);
		assertTrue(out.contains("Sending:  GET 1234"), out);
		// The GET reply's two lines are printed as two receipts before the next request is sent.
		assertTrue(out.contains("Received: A\n\nReceived: B\n\nSending:  BYE"), out);
		// a request recorded without a response: the client goes on with the next one
		writePcap(pcap, ByteOrder.LITTLE_ENDIAN, new Object[][] { { 1000, 40000, SVC, "LOGIN carol\r\n" },
				{ 1010, SVC, 40000, "WELCOME carol\r\n" }, { 1100, 40000, SVC, "NOTE hello\r\n" }, { 1200, 40000, SVC, "BAL 4431\r\n" },
				{ 1210, SVC, 40000, "4431 OK\r\n" }, { 1300, 40000, SVC, "QUIT\r\n" }, { 1310, SVC, 40000, "BYE\r\n" } });
		model("-a", "notes");
		List<String> lines = new ArrayList<String>();
		// NOTE gets no reply, as in its recording, yet the requests after it still arrive.
		play("notes", lines, line -> line.startsWith("NOTE") ? "" : "OK\r\n");
		assertEquals(List.of("LOGIN carol", "NOTE hello", "BAL 4431", "QUIT"), lines);
		// An unknown device name and a missing -i or -p are each reported on stdout.
		assertTrue(run("", AvdRunner.class, "-a", "nodev", "-r").contains("This is not a valid AVD"));
		assertTrue(run("", AvdRunner.class, "-a", "dev", "-p", "1").contains("IP Address of the system under test is required"));
		assertTrue(run("", AvdRunner.class, "-a", "dev", "-i", "127.0.0.1").contains("Port number of the system under test is required"));
	}

	@Test
	public void avdArchiveZipsTheDevice() throws Exception {
		model("-a", "dev");
		Process none = start("", System.getProperty("java.class.path"), AvdArchive.class, root.resolve("avdevices/dev/avd.json").toString());
		none.getInputStream().readAllBytes();
		// Without the device jar on the classpath, the archiver exits non-zero and writes no
		// archive.
		assertTrue(none.waitFor() != 0 && !Files.exists(root.resolve("avdevices/avd.json")), "no archive without the device jar");
		// A file with the jar's name and any content is enough for the archiver to include it.
		File jar = Files.writeString(root.resolve("AdaptiveVirtualDevice-1.0.jar"), "jar").toFile();
		Process p = start("", System.getProperty("java.class.path") + File.pathSeparator + jar, AvdArchive.class,
				root.resolve("avdevices/dev/avd.json").toString());
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		// The archive is written as avdevices/avd.json, a zip holding the model, its properties
		// and the jar.
		try (ZipFile z = new ZipFile(root.resolve("avdevices/avd.json").toFile())) {
			assertTrue(z.getEntry("avd.json") != null && z.getEntry("avd.properties") != null
					&& z.getEntry("AdaptiveVirtualDevice-1.0.jar") != null);
		}
	}
}
