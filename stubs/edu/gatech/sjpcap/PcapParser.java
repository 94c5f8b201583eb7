/*
 * Stand-in for the rest of the small sjpcap pcap library (its TCPPacket and UDPPacket are in
 * src/main/java), which no package registry serves: written for this project from what its
 * callers use.
 */
package edu.gatech.sjpcap;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Reads a classic pcap file (either byte order, micro- or nanosecond timestamps) of Ethernet
 * frames and hands out its IPv4 TCP and UDP packets; other frames are skipped.
 */
public class PcapParser {

  private static final int LINKTYPE_ETHERNET = 1;

  private DataInputStream in;
  private boolean swapped;
  private boolean nanos;

  public void openFile(String path) throws IOException {
    in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
    int magic = in.readInt();
    if (magic == 0xa1b2c3d4 || magic == 0xa1b23c4d) {
      swapped = false;
    } else if (magic == 0xd4c3b2a1 || magic == 0x4d3cb2a1) {
      swapped = true;
    } else {
      in.close();
      throw new IOException("Not a pcap file: " + path);
    }
    nanos = magic == 0xa1b23c4d || magic == 0x4d3cb2a1;
    in.skipBytes(16); // version, zone, accuracy, snap length
    int linktype = readInt();
    if (linktype != LINKTYPE_ETHERNET) {
      in.close();
      throw new IOException("Unsupported link type " + linktype + " in " + path);
    }
  }

  /**
   * @return the next TCPPacket or UDPPacket, or null at the end of the file
   */
  public IPPacket getPacket() throws IOException {
    while (true) {
      long sec, frac;
      int length;
      byte[] frame;
      try {
        sec = readInt() & 0xffffffffL;
        frac = readInt() & 0xffffffffL;
        length = readInt();
        readInt(); // original length
        frame = new byte[length];
        in.readFully(frame);
      } catch (EOFException e) {
        return null;
      }
      long millis = sec * 1000 + (nanos ? frac / 1000000 : frac / 1000);
      IPPacket p = decode(frame, millis);
      if (p != null) {
        return p;
      }
    }
  }

  public void closeFile() throws IOException {
    in.close();
  }

  private static IPPacket decode(byte[] f, long millis) throws IOException {
    if (f.length < 34 || u16(f, 12) != 0x0800 || (f[14] >> 4) != 4) {
      return null;
    }
    int ip = 14;
    int ihl = (f[ip] & 0x0f) * 4;
    int end = Math.min(f.length, ip + u16(f, ip + 2)); // drops Ethernet padding
    int proto = f[ip + 9] & 0xff;
    IPPacket base = new IPPacket(millis);
    base.src_ip = InetAddress.getByAddress(copy(f, ip + 12, ip + 16));
    base.dst_ip = InetAddress.getByAddress(copy(f, ip + 16, ip + 20));
    int l4 = ip + ihl;
    if (proto == 6 && end >= l4 + 20) {
      TCPPacket t = new TCPPacket(base);
      t.src_port = u16(f, l4);
      t.dst_port = u16(f, l4 + 2);
      t.data = copy(f, Math.min(end, l4 + ((f[l4 + 12] & 0xf0) >> 4) * 4), end);
      return t;
    } else if (proto == 17 && end >= l4 + 8) {
      UDPPacket u = new UDPPacket(base);
      u.src_port = u16(f, l4);
      u.dst_port = u16(f, l4 + 2);
      u.data = copy(f, l4 + 8, end);
      return u;
    }
    return null;
  }

  private int readInt() throws IOException {
    int v = in.readInt();
    return swapped ? Integer.reverseBytes(v) : v;
  }

  private static int u16(byte[] b, int i) {
    return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
  }

  private static byte[] copy(byte[] b, int from, int to) {
    byte[] out = new byte[to - from];
    System.arraycopy(b, from, out, 0, out.length);
    return out;
  }
}
