package edu.gatech.sjpcap;

/**
 * TCP packet class. This class is used only to represent
 * TCP packet including application data.
 *
 * @see IPPacket
 *
 */
public class TCPPacket extends IPPacket {
  
  /**
   * @param packet IP packet whose timestamp and addresses are copied
   */
  public TCPPacket(IPPacket packet) {
    // Only the timestamp and addresses are copied. The ports and data stay 0 and null until the
    // caller assigns them.
    super(packet.timestamp);
    src_ip = packet.src_ip;
    dst_ip = packet.dst_ip;
  }

  public int src_port;
  public int dst_port;
  public byte[] data;
  
}
