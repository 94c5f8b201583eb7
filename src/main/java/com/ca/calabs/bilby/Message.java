/*
 * Immutable holder of a message body with optional source and destination strings. Text can come
 * in as a String, a char array or bytes. It can go out as a String, a new char array or bytes,
 * with bytes and chars mapped one to one. Equality compares all three fields and treats two nulls
 * as equal.
 */
package com.ca.calabs.bilby;

import com.ca.calabs.bilby.util.StringUtil;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A message is a generic representation for incoming or outgoing
 * service requests, responses or messages.
 */
public class Message
		implements
			Serializable
{
	
	private static final long serialVersionUID = 8063079175124386565L;
	private final String source;
	private final String destination;
	private final String data;

	public Message(String source, String dest, String rawMessage)
	{
		this.source = source;
		this.destination = dest;

		this.data = rawMessage;
	}

	public Message(String source, String dest, char[] rawMessage)
	{
		this(source, dest, new String(rawMessage));
	}

	public Message(char[] rawMessage)
	{
		this(null, null, rawMessage);
	}

	public Message(String rawMessage)
	{

		this.data = rawMessage;
		this.source = null;
		this.destination = null;
	}

	public char[] getData()
	{
		// Each call returns a new array, so callers may change it without touching the message.
		return data.toCharArray();
	}

	public String getDataAsString()
	{
		return data;
	}

	public String getSource()
	{
		return source;
	}

	public String getDestination()
	{
		return destination;
	}

	public String toString()
	{

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("source: " + source + ", ");
		sb.append("destination: " + destination + ", ");
		sb.append("data: \"" + printableBody() + "\"");
		sb.append("}");

		return sb.toString();
	}

	public String printableBody()
	{
		return StringUtil.toPrintableString(data);
	}

	/**
	 * Converts the data to bytes, one byte per char.
	 * @return byte[]
	 */
	public byte[] getBytes()
	{
		char[] cpayload = getData();
		byte[] bpayload = new byte[cpayload.length];
		// The cast keeps only the low eight bits of each char, so chars above 255 lose data; 'A'
		// (65) stays 65.
		for (int i = 0; i < cpayload.length; i++) bpayload[i] = (byte) cpayload[i];
		return bpayload;
	}

	/**
	 * Creates a message from bytes, one char per byte.
	 * @param bpayload
	 * @return
	 */
	public static Message fromBytes(byte[] bpayload)
	{
		char[] cpayload = new char[bpayload.length];
		// Bytes are signed, so a byte of -1 becomes char 0xFFFF rather than 255; bytes 0 to 127
		// round-trip through getBytes unchanged.
		for (int i = 0; i < bpayload.length; i++) cpayload[i] = (char) bpayload[i];
		return new Message(cpayload);
	}

	@Override
	public int hashCode()
	{
		// Hashes all fields by reflection, the same fields that equals compares.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Message message = (Message) o;

		if (data != null ? !data.equals(message.data) : message.data != null) return false;
		if (destination != null ? !destination.equals(message.destination) : message.destination != null)
			return false;
		if (source != null ? !source.equals(message.source) : message.source != null) return false;

		return true;
	}
}
