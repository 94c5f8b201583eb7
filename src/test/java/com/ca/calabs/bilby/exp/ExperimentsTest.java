package com.ca.calabs.bilby.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.exp.copybook.CopybookDef;
import com.ca.calabs.bilby.exp.copybook.CopybookMsgDesc;
import com.ca.calabs.bilby.exp.copybook.CopybookMsgGenerator;
import com.ca.calabs.bilby.exp.copybook.CopybookValidator;
import com.ca.calabs.bilby.exp.copybook.RandomDataSource;
import com.ca.calabs.bilby.exp.copybook.RawPackets;
import com.ca.calabs.bilby.factory.ResponderFactoryTest;
import com.ca.calabs.bilby.input.BinLDAPToTextConverter;
import com.ca.calabs.bilby.input.ILibIO;
import com.ca.calabs.bilby.util.StringUtil;
import com.cedarsoftware.util.io.JsonReader;
import com.unboundid.ldap.protocol.BindRequestProtocolOp;
import com.unboundid.ldap.protocol.BindResponseProtocolOp;
import com.unboundid.ldap.protocol.LDAPMessage;
import com.unboundid.ldap.protocol.SearchResultDoneProtocolOp;
import com.unboundid.ldap.protocol.UnbindRequestProtocolOp;

public class ExperimentsTest {

	@TempDir
	Path tmp;

	interface Main { void run() throws Exception; }

	/** Runs a main and returns what it printed on stdout and stderr. */
	static String[] outErr(Main m) throws Exception {
		PrintStream o = System.out, e = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(out, true));
			System.setErr(new PrintStream(err, true));
			m.run();
		} finally {
			System.setOut(o);
			System.setErr(e);
		}
		return new String[] { out.toString(), err.toString() };
	}

	String file(String name, String content) throws Exception {
		return Files.writeString(tmp.resolve(name), content).toString();
	}

	String validatorFile(String cls) throws Exception {
		return file("v.json", "{\"@type\":\"com.ca.calabs.bilby.exp." + cls + "\"}");
	}

	String library() throws Exception {
		String lib = tmp.resolve("lib.json").toString();
		ILibIO.outputILibAsJsonPairs(lib, ResponderFactoryTest.library());
		return lib;
	}

	@Test
	public void simpleExperimentTrainsTestsAndPrintsStats() throws Exception {
		String lib = library(), params = file("p.properties", ""), csv = tmp.resolve("out.csv").toString();
		String err = outErr(() -> SimpleExperiment.main(new String[] { lib, "0.5", validatorFile("BasicValidator"), params, csv }))[1];
		assertTrue(err.contains("exact_matches="), err);
		assertTrue(counts(err)[0] > 0, err);
		assertTrue(Files.readString(Path.of(csv)).startsWith("\"BALANCE") || Files.readString(Path.of(csv)).startsWith("\"LOG"));
	}

	static int[] counts(String stats) {
		int[] c = new int[5];
		String[] keys = { "exact_matches=", "consistent=", "protocol_conformant=", "well_formed=", "malformed=" };
		for (int i = 0; i < 5; i++) {
			int p = stats.indexOf(keys[i]) + keys[i].length();
			c[i] = Integer.parseInt(stats.substring(p, stats.indexOf('\n', p)));
		}
		return c;
	}

	@Test
	public void crossValidationRunsFoldsOnThreadsAndAppendsCsv() throws Exception {
		String lib = library(), params = file("p.properties", ""), csv = tmp.resolve("cv.csv").toString();
		String[] args = { "-t2", lib, "3", validatorFile("BasicValidator"), params, "7", csv };
		String out = outErr(() -> CrossValidExperiment.main(args))[0];
		assertTrue(out.startsWith("(" + lib + ":3:com.ca.calabs.bilby.exp.BasicValidator:"), out);
		int rows = Files.readAllLines(Path.of(csv)).size();
		assertTrue(rows >= 9);
		outErr(() -> CrossValidExperiment.main(args));
		assertEquals(2 * rows, Files.readAllLines(Path.of(csv)).size());
	}

	@Test
	public void clusterAccuracyExperimentPrintsFiveClustersOfTheSample() throws Exception {
		String err = outErr(() -> ClusterAccuracyExperiment.main(new String[0]))[1];
		assertTrue(err.startsWith("n clusters = 5"), err);
		// the sample holds five operations, one in every five interactions
		for (String cluster : err.substring(err.indexOf('\n') + 1).split("---\n")) {
			if (cluster.isBlank())
				continue;
			String[] ids = cluster.trim().split("\n");
			for (String id : ids)
				assertEquals(Integer.parseInt(ids[0]) % 5, Integer.parseInt(id) % 5, cluster);
		}
	}

	static EvaluationResult er(String rq, String expected, String generated) {
		EvaluationResult r = new EvaluationResult();
		r.incomingRequest = rq;
		r.expectedResponse = expected;
		r.generatedResponse = generated;
		r.matchingRequest = rq;
		r.matchingResponse = expected;
		return r;
	}

	/** Checks the levels a validator file gives to {request, expected, generated} cases. */
	void levels(String validatorJson, int[] want, String[]... cases) throws Exception {
		Validator v = ValidatorFactory.instantiateFromFile(file("v.json", validatorJson));
		for (int i = 0; i < cases.length; i++)
			assertEquals(want[i], v.validate(er(cases[i][0], cases[i][1], cases[i][2])), validatorJson + " case " + i);
	}

	static String t(String cls) {
		return "{\"@type\":\"com.ca.calabs.bilby.exp." + cls + "\"}";
	}

	static String ber(int id, com.unboundid.ldap.protocol.ProtocolOp op) {
		return new String(StringUtil.bytesToChars(new LDAPMessage(id, op).encode().encode()));
	}

	static final String BIND_RQ = ber(1, new BindRequestProtocolOp("cn=admin", "secret"));
	static final String BIND_OK = ber(1, new BindResponseProtocolOp(0, null, null, null, null));

	@Test
	public void validatorsGradeResponses() throws Exception {
		levels(t("BasicValidator"), new int[] { 1, 4, 5 }, new String[] { "q", "OK 1", "OK 1" },
				new String[] { "q", "OK 1", "OK 2" }, new String[] { "q", "OK 1", "NO" });
		levels("{\"@type\":\"com.ca.calabs.bilby.exp.DifferenceValidator\",\"charsetname\":\"UTF-8\"}", new int[] { 1, 4, 5 },
				new String[] { "q", "OK 1", "OK 1" }, new String[] { "q", "OK 1", "OK 2" }, new String[] { "q", "OK 1", "NO" });
		assertTrue(Files.readString(Path.of("diffs.html")).contains("<TD class=\"emdiff\">N</TD>"));
		levels(t("TextLDAPValidator"), new int[] { 1, 2, 3, 4, 5 },
				new String[] { "searchRequest(3)", "searchResDone(3)", "searchResDone(3)" },
				new String[] { "searchRequest(3)", "searchResDone(3) x", "searchResDone(3)" },
				new String[] { "searchRequest(3)", "searchResDone(3)", "searchResDone(4)" },
				new String[] { "addRequest(3)", "addResponse(3)", "searchResDone(3)" },
				new String[] { "searchRequest(3)", "searchResDone(3)", "garbage" });

		String bindFail = ber(1, new BindResponseProtocolOp(49, null, "bad password", null, null));
		levels(t("BinLDAPValidator"), new int[] { 1, 2, 3, 4, 5 }, new String[] { BIND_RQ, BIND_OK, BIND_OK },
				new String[] { BIND_RQ, BIND_OK, bindFail },
				new String[] { BIND_RQ, BIND_OK, ber(2, new BindResponseProtocolOp(0, null, null, null, null)) },
				new String[] { BIND_RQ, BIND_OK, ber(1, new SearchResultDoneProtocolOp(0, null, null, null)) },
				new String[] { BIND_RQ, BIND_OK, "\u0001\u0002garbage" });

		String rq = text(BIND_RQ), ok = text(BIND_OK);
		levels(t("BinLDAPTxtValidator"), new int[] { 1, 2, 3, 4, 5, 2 }, new String[] { rq, ok, ok },
				new String[] { rq, ok, text(bindFail) },
				new String[] { rq, ok, text(ber(2, new BindResponseProtocolOp(0, null, null, null, null))) },
				new String[] { rq, ok, text(ber(1, new SearchResultDoneProtocolOp(0, null, null, null))) },
				new String[] { rq, ok, "nothing" },
				new String[] { text(ber(3, new UnbindRequestProtocolOp())), "x", "" });

		String soapRq = soap("<m:getTransactions xmlns:m=\"urn:bank\"><m:accountId>42</m:accountId></m:getTransactions>");
		levels(t("SOAPValidator"), new int[] { 1, 2, 3, 4, 5 }, new String[] { soapRq, soapRsp(42), soapRsp(42) },
				new String[] { soapRq, soapRsp(42) + " ", soapRsp(42) }, new String[] { soapRq, soapRsp(42), soapRsp(43) },
				new String[] { soapRq, soapRsp(42), soap("<m:logoutResponse xmlns:m=\"urn:bank\"/>") },
				new String[] { soapRq, soapRsp(42), "<not soap" });
		// a pretty-printed request, and a response whose body is empty
		String pretty = soapRq.replace("<soapenv:Body>", "<soapenv:Body>\n  ");
		levels(t("SOAPValidator"), new int[] { 2, 5 }, new String[] { pretty, soapRsp(42) + " ", soapRsp(42) },
				new String[] { soapRq, soapRsp(42), soap("") });

		String tw = "POST /1.1/statuses/update.json?status=hello&trim_user=1";
		levels(t("TwitterValidator"), new int[] { 1, 2, 3, 4, 5 }, new String[] { tw, "{\"text\":\"hello\"}", "{\"text\":\"hello\"}" },
				new String[] { tw, "{\"text\":\"hello\",\"id\":1}", "{\"text\":\"hello\"}" },
				new String[] { tw, "{\"text\":\"hello\"}", "{\"text\":\"bye\"}" },
				new String[] { tw, "{\"text\":\"hello\"}", "{\"id\":7}" }, new String[] { tw, "{\"text\":\"hello\"}", "not json" });
		// the checked parameter comes last in the request line
		levels(t("TwitterValidator"), new int[] { 2, 2, 2, 2, 2 },
				new String[] { "GET /1.1/statuses/user_timeline.json?screen_name=bob HTTP/1.1", "[]", "[{\"user\":{\"screen_name\":\"bob\"}}]" },
				new String[] { "GET /1.1/statuses/user_timeline.json?user_id=12 HTTP/1.1", "[]", "[{\"user\":{\"id\":12}}]" },
				new String[] { "GET /1.1/friendships/show.json?source_id=1&target_id=2 HTTP/1.1", "{}",
						"{\"relationship\":{\"source\":{\"id\":1},\"target\":{\"id\":2}}}" },
				new String[] { "GET /1.1/search/tweets.json?q=cat HTTP/1.1", "{}",
						"{\"statuses\":[{\"text\":\"a cat\"}],\"search_metadata\":{\"query\":\"cat\"}}" },
				new String[] { "POST /1.1/statuses/update.json?status=hello", "{}", "{\"text\":\"hello\"}" });
	}

	static String soap(String body) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	static String soapRsp(int account) {
		return soap("<m:getTransactionsResponse xmlns:m=\"urn:bank\"><m:transaction><m:fromAccount>" + account
				+ "</m:fromAccount></m:transaction></m:getTransactionsResponse>");
	}

	static String text(String berchars) throws Exception {
		return new BinLDAPToTextConverter().convertMessage(new com.ca.calabs.bilby.Message(berchars)).getDataAsString();
	}

	@Test
	public void binLdapPairsConvertToTextThatTheTextValidatorReads() throws Exception {
		String in = tmp.resolve("bin.json").toString(), out = tmp.resolve("txt.json").toString();
		ILibIO.outputJsonPairs(in, List.<String[]>of(new String[] { BIND_RQ, BIND_OK }));
		BinLDAPToTextConverter.main(new String[] { in, out });
		String[] pair = ILibIO.readJsonPairs(out).get(0);
		assertTrue(pair[0].startsWith("LDAP Bind Request\n    Message ID:  1\n"), pair[0]);
		assertTrue(pair[1].contains("Bind Response"), pair[1]);
		assertEquals(2, new BinLDAPTxtValidator().validate(er(pair[0], pair[1] + "x", pair[1])));
	}

	@Test
	public void copybookMessagesAreGeneratedAndValidated() throws Exception {
		outErr(() -> CopybookValidator.main(new String[0]));
		Validator v = ValidatorFactory.instantiateFromFile("cicsvalidator.json");
		String rd = file("rd.json", "{\"@type\":\"com.ca.calabs.bilby.exp.copybook.RandomDataSource\","
				+ "\"requestData\":[[],[\"R\",\"W\"],[\"PAYROLL\",\"LEDGER\"],[]],"
				+ "\"responseData\":[[],[],[\"BALANCE OK\",\"NOT FOUND\"],[\"00000001\"]],"
				+ "\"randomRqField\":{\"@type\":\"java.util.HashMap\",\"@keys\":[{\"@type\":\"int\",\"value\":0}],"
				+ "\"@items\":[{\"@type\":\"com.ca.calabs.bilby.exp.copybook.RandomDataSource$RandomField\",\"minvalue\":10000000,\"maxvalue\":10000003,\"len\":8}]}}");
		RandomDataSource.main(new String[] { rd });
		String msgs = tmp.resolve("msgs.json").toString();
		CopybookMsgGenerator.main(new String[] { "data/exp/cics/cics_cb.json", rd, "12", msgs });
		List<String[]> pairs = ILibIO.readJsonPairs(msgs);
		assertEquals(12, pairs.size());
		String[] p = pairs.get(0);
		assertTrue(p[0].startsWith("IPIC-RQ-HDR:1000000"), p[0]);
		assertEquals(13 + 398, p[1].length());
		// the request's first 8 chars are copied to response offsets 0 and 390
		assertEquals(p[0].substring(12, 20), p[1].substring(13, 21));
		assertEquals(p[0].substring(12, 20), p[1].substring(403, 411));

		char[] bad = p[1].toCharArray();
		bad[403] = 'x';
		assertEquals(1, v.validate(er(p[0], p[1], p[1])));
		String other = p[1].substring(0, 30) + "Z" + p[1].substring(31);
		assertEquals(2, v.validate(er(p[0], p[1], other)));
		assertEquals(4, v.validate(er(p[0], p[1], new String(bad))));
		assertEquals(5, v.validate(er(p[0], p[1], p[1] + "!")));
		// a must-match region is taken after the response header
		JsonReader jr = new JsonReader(new FileInputStream("data/exp/cics/cics_cb.json"));
		CopybookDef cb = (CopybookDef) jr.readObject();
		jr.close();
		Validator mm = new CopybookValidator(new CopybookMsgDesc(cb, List.of(), RawPackets.IPIC_RSP_HEADER, RawPackets.IPIC_RSP_FOOTER),
				RawPackets.IPIC_RQ_HEADER.length, List.<int[]>of(new int[] { 17, 1 }));
		assertEquals(4, mm.validate(er(p[0], p[1], other)));

		String err = outErr(() -> SimpleExperiment.main(new String[] { msgs, "0.5", "cicsvalidator.json", file("p.properties", "") }))[1];
		int[] c = counts(err);
		assertEquals(6, Arrays.stream(c).sum(), err);
		assertEquals(0, c[4] + c[3], err);
	}
}
