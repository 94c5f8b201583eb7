package com.ca.calabs.bilby.util;

import com.ca.calabs.bilby.Prototype;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class StringUtil {
	private static final char START_NOPRINT = ':';
	public static final char UNPRINTABLE_CHAR = '@';
	
	public static String toHexString(String str) {
		StringBuffer sb = new StringBuffer();
		char[] cs = str.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if( i != 0 )
				sb.append(START_NOPRINT);
			// The byte cast keeps only the low 8 bits, so characters above 0xFF lose their high
			// bits.
			sb.append(String.format("%02X", (byte)cs[i]));
		}
		return sb.toString();
	}

	// true for printable ASCII characters
	public static final boolean isAscii(char c) {
		return ( c >= 32 && c < 128 );
	}
	
	// printable ASCII passes through; other characters and ':' become hex codes
	//  between ':' delimiters
	public static String toPrintableString(String str) {
		StringBuffer sb = new StringBuffer();
		char[] cs = str.toCharArray();
		boolean lasthex = false;
		for(int i=0; i<cs.length; i++) {
			// ':' is itself hex-encoded, so every ':' in the output is a delimiter; "a:b" becomes
			// "a:3A:b".
			if( isAscii(cs[i]) && !(cs[i] == START_NOPRINT) ) {
				sb.append(cs[i]);
				lasthex = false;
			}
			else {
				// Adjacent hex codes share the closing delimiter of the previous code.
				if( !lasthex ) { // add a start hex delimiter
					sb.append(START_NOPRINT);
				}
				sb.append(String.format("%02X", (byte)cs[i]));
				sb.append(START_NOPRINT);
				lasthex = true;
			}
		}
		return sb.toString();
	}
	
	public static String toRaw(String printableStr) {
		StringBuffer sb = new StringBuffer();
		char[] cs = printableStr.toCharArray();
		for(int i=0; i<cs.length; i++) {
			// beginning of first hex delimiter
			if( cs[i] != START_NOPRINT ) {
				sb.append(cs[i]);
			}
			else { // decode to end of hex delimiter
				i++;
				// if there are still enough characters to decode
				if( (i + 2 < cs.length) && (cs[i + 2] == START_NOPRINT) ) {
					String hex = new String(new char[] {cs[i], cs[i+1]});
					// convert hex string value to integer (value 0..255)
					int bytevalue = Integer.parseInt(hex, 16);
					sb.append((char)bytevalue);
					// the loop increment moves onto the end delimiter, which may also start the
					// next code, as adjacent codes share it
					i += 1;
				}
				else {
					i--; // a closing delimiter: only it is skipped
				}
			}
		}
		return sb.toString();
	}

	// method to transform string to printable variant.
	// This method is lossy.
	public static String toPrintableString2(String str) {
		if( str == null )
			return "(null)";
				
		StringBuffer sb = new StringBuffer();
		char[] cs = str.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if( isAscii(cs[i]) ) {
				sb.append(cs[i]);
			}
			else if( cs[i] == Prototype.WILDCARD ) {
				sb.append("?");
			}
			else {
				sb.append(UNPRINTABLE_CHAR);
			}
		}
		return sb.toString();
	}
	
	// method to transform string to printable variant.
	// Each character becomes ' ' plus the character, or its hex code, separated by ':'.
	public static String toPrintableString3(String str) {
		StringBuffer sb = new StringBuffer();
		char[] cs = str.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if( i != 0 ) {
				sb.append(START_NOPRINT);
			}
			if( isAscii(cs[i]) ) {
				sb.append(" ");
				sb.append(cs[i]);
			}
			else {
				sb.append(String.format("%02X", (byte)cs[i]));
			}
		}
		return sb.toString();
	}
	
	// method to transform string to printable variant.
	// Each character is decoded as a single byte in the given charset and becomes ' ' plus the
	//  decoded character, or its hex code, separated by ':'.
	public static String toPrintableString3(char[] cs, Charset charset) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<cs.length; i++) {
			char c = cs[i];
			byte[] bs = new byte[1];
			bs[0] = (byte)c;
			String decs = new String(bs, charset);
			// An empty decode yields char 0, which isAscii rejects, so the hex code is printed.
			char decc = (decs.length() > 0 ? decs.charAt(0) : 0);
			
			if( i != 0 ) {
				sb.append(START_NOPRINT);
			}
			if( isAscii(decc) ) {
				sb.append(" ");
				sb.append(decc);
			}
			else {
				sb.append(String.format("%02X", (byte)c));
			}
		}
		return sb.toString();
	}
	
	public static char toPrintableChar2(char c) {
		if( isAscii(c) ) {
			return c;
		}
		else if( c == Prototype.WILDCARD ) {
			return '?';
		}
		else {
			return UNPRINTABLE_CHAR;
		}
	}
	
	public static String toPrintableChar3(char c, Charset charset) {
		StringBuffer sb = new StringBuffer();
		
		byte[] bs = new byte[1];
		bs[0] = (byte)c;
		String decs = new String(bs, charset);
		char decc = (decs.length() > 0 ? decs.charAt(0) : 0);
		
		if( isAscii(decc) ) {
			sb.append(decc);
		}
		else {
			sb.append(String.format("%02X", (byte)c));
		}
		return sb.toString();
	}

	public static String toEscapedUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		char[] cs = str.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if( isAscii(cs[i]) && cs[i] != '"' ) {
				sb.append(cs[i]);
			}
			else if( cs[i] == '"' ) {
				sb.append("\\\"");
			}
			else if( cs[i] == '\n' ) {
				sb.append("\\n");
			}
			else if( cs[i] == '\r' ) {
				sb.append("\\r");
			}
			else {
				sb.append("\\u" + String.format("%04X", (int)cs[i]));
			}
		}
		return sb.toString();
	}

	public static char[] fromHexCodes(String hex_str) {
		// An odd trailing character is ignored; non-hex pairs throw NumberFormatException.
		int size = hex_str.length() / 2;
		char[] pl_chars = new char[size];
		for(int j=0; j<size; j++) {
			String hex = hex_str.substring(j*2, (j+1)*2);
			// convert hex string value to integer (value 0..255)
			int bytevalue = Integer.parseInt(hex, 16);
			pl_chars[j] = (char)bytevalue;
		}
		return pl_chars;
	}
	
	// each byte is mapped to a char in the range 0..255 so that the true byte value
	//  can be extracted back out later with charsToBytes.
	public static final char[] bytesToChars(byte[] bpayload) {
		char[] cpayload = new char[bpayload.length];
		for(int i=0; i<bpayload.length; i++) {
			// turn value -128..127 into range 0..255
			cpayload[i] = (char)((bpayload[i] + 256) % 256);
		}
		return cpayload;
	}

	public static final byte[] charsToBytes(char[] cpayload) {
		byte[] bpayload = new byte[cpayload.length];
		// The byte cast keeps the low 8 bits, so chars 0..255 round-trip with bytesToChars; higher
		// chars lose their high bits.
		for(int i=0; i<cpayload.length; i++) {
			// this is a reverse operation not an encoding operation
			bpayload[i] = (byte)cpayload[i];
		}
		return bpayload;
	}

	public static final char[] bytesToCharset(byte[] bpayload, Charset charset) {
		// have to use decoder
		ByteBuffer bb = ByteBuffer.allocate(bpayload.length);
		bb.put(bpayload);
		bb.flip();
		// Charset.decode replaces malformed or unmappable bytes rather than throwing.
		CharBuffer cb = charset.decode(bb);
		char[] cpayload = new char[cb.remaining()];
		cb.get(cpayload);
		return cpayload;
	}
	
	
	public static final String decodeAsCharset(String payload, Charset charset) {
		// Payload chars are taken as raw byte values 0..255, as produced by bytesToChars, then
		// decoded.
		byte[] bs = StringUtil.charsToBytes(payload.toCharArray());
		return new String(bs, charset);
	}
}
