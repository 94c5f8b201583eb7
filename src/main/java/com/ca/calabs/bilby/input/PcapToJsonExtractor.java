package com.ca.calabs.bilby.input;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;

import edu.gatech.sjpcap.IPPacket;
import edu.gatech.sjpcap.PcapParser;
import edu.gatech.sjpcap.TCPPacket;
import edu.gatech.sjpcap.UDPPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an interaction library from the traffic of one service in a pcap capture.
 */
public class PcapToJsonExtractor {

	/**
	 * Payloads sent to svc are requests and payloads sent from it responses. Each direction is
	 * split into messages after every delim (which stays in the message); each request starts an
	 * interaction, and the response messages that follow it on its client connection are its
	 * responses.
	 * @param useUdp take UDP payloads instead of TCP ones
	 * @return the library, empty when nothing in the capture matches
	 */
	public static InteractionLibrary readPcapAsILib(InetSocketAddress svc, String pcapPath, boolean useUdp, String delim)
			throws IOException {
		FullILib ilib = new FullILib(pcapPath);
		ilib.setDelim(delim);
		byte[] d = delim.getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Connection> conns = new HashMap<String, Connection>();
		List<Message> rqs = new ArrayList<Message>();
		List<Long> rqtimes = new ArrayList<Long>();
		List<List<Message>> rsps = new ArrayList<List<Message>>();
		long first = -1;

		PcapParser parser = new PcapParser();
		parser.openFile(pcapPath);
		IPPacket p;
		while ((p = parser.getPacket()) != null) {
			int sport, dport;
			byte[] data;
			if (!useUdp && p instanceof TCPPacket) {
				TCPPacket t = (TCPPacket) p;
				sport = t.src_port; dport = t.dst_port; data = t.data;
			} else if (useUdp && p instanceof UDPPacket) {
				UDPPacket u = (UDPPacket) p;
				sport = u.src_port; dport = u.dst_port; data = u.data;
			} else {
				continue;
			}
			boolean torq = p.dst_ip.equals(svc.getAddress()) && dport == svc.getPort();
			boolean fromrsp = p.src_ip.equals(svc.getAddress()) && sport == svc.getPort();
			if ((!torq && !fromrsp) || data.length == 0) {
				continue;
			}
			if (first < 0) {
				first = p.timestamp;
				ilib.setRecordTime(first);
			}
			String src = p.src_ip.getHostAddress() + ":" + sport;
			String dst = p.dst_ip.getHostAddress() + ":" + dport;
			Connection c = conns.computeIfAbsent(torq ? src : dst, k -> new Connection());
			if (torq) {
				c.rqbuf.write(data);
				for (byte[] m : split(c.rqbuf, d)) {
					rqs.add(message(src, dst, m));
					rqtimes.add(p.timestamp);
					c.last = new ArrayList<Message>();
					rsps.add(c.last);
				}
			} else {
				c.rspbuf.write(data);
				for (byte[] m : split(c.rspbuf, d)) {
					// responses before the connection's first request belong to no interaction
					if (c.last != null) {
						c.last.add(message(src, dst, m));
					}
				}
			}
		}
		parser.closeFile();

		long t0 = rqtimes.isEmpty() ? 0 : rqtimes.get(0);
		for (int i = 0; i < rqs.size(); i++) {
			ilib.add(new Interaction(rqs.get(i), rsps.get(i), Interaction.UNSET_ID, rqtimes.get(i) - t0, null));
		}
		return ilib;
	}

	/**
	 * One client connection (client address and port): its request and response in progress and
	 * the responses of its last request.
	 */
	private static class Connection {
		final ByteArrayOutputStream rqbuf = new ByteArrayOutputStream();
		final ByteArrayOutputStream rspbuf = new ByteArrayOutputStream();
		List<Message> last;
	}

	/**
	 * Takes every complete message, delimiter included, out of buf; the rest stays.
	 */
	private static List<byte[]> split(ByteArrayOutputStream buf, byte[] delim) {
		List<byte[]> out = new ArrayList<byte[]>();
		byte[] b = buf.toByteArray();
		int start = 0;
		for (int i = 0; i + delim.length <= b.length; i++) {
			boolean match = true;
			for (int k = 0; k < delim.length && match; k++) {
				match = b[i + k] == delim[k];
			}
			if (match) {
				int end = i + delim.length;
				byte[] m = new byte[end - start];
				System.arraycopy(b, start, m, 0, m.length);
				out.add(m);
				start = end;
				i = end - 1;
			}
		}
		buf.reset();
		buf.write(b, start, b.length - start);
		return out;
	}

	private static Message message(String src, String dst, byte[] bytes) {
		return new Message(src, dst, Message.fromBytes(bytes).getDataAsString());
	}
}
