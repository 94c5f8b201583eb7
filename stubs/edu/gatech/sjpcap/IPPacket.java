/*
 * Stand-in for the rest of the small sjpcap pcap library (its TCPPacket and UDPPacket are in
 * src/main/java), which no package registry serves: written for this project from what its
 * callers use.
 */
package edu.gatech.sjpcap;

import java.net.InetAddress;

/**
 * An IP packet: capture time in milliseconds and the two addresses.
 */
public class IPPacket {

  public long timestamp;
  public InetAddress src_ip;
  public InetAddress dst_ip;

  public IPPacket(long timestamp) {
    this.timestamp = timestamp;
  }
}
