package com.ca.calabs.vat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.SequenceInputStream;

public abstract class BaseParser<U> implements MetaDescParser<U> 
{
    /**
     * Length of the longest byte order mark checked, the four-byte UTF-32 forms.
     */
    private static final int MAX_BYTE_ORDER_MARKER = 4;

    /**
     * Convenience method for getting autodetected Reader on designated input. 
     *
     * @param in an input stream for which it will be tried to automatically
     *   determine the character encoding
     *
     * @return a reader which combines the stream (with a prefix of bytes 
     *   consumed/buffered due to guessing of the encoding) and a reader whose
     *   encoding was guessed
     *
     * @exception IOException if an underlying input problem is encountered
     */
    static public BufferedReader getBufferedReader(InputStream in)
	throws IOException
    {
        // One-element array so autodetectEncoding can hand back a replacement stream. The reader
        // must wrap ins[0], not in; otherwise the sampled bytes are lost when mark is unsupported.
        InputStream[] ins = new InputStream[1];
        ins[0] = in;
        String enc = autodetectEncoding(ins);
        
        Reader r = null;

        if (enc != null) 
        {
            r = new InputStreamReader(ins[0], enc);
        } 
        else 
        {
            // No byte order mark was found, so the platform default charset applies.
            r = new InputStreamReader(ins[0]);
        }

        BufferedReader br = new BufferedReader(r);
        // Java's UTF-8 decoder keeps the byte order mark as U+FEFF, so it is skipped here. The
        // UTF-16 and UTF-32 decoders drop theirs.
        if ("UTF-8".equals(enc)) br.skip(1);

	return br;
    }
    
    /**
     * Simplest attempt to provide autodetection of various character 
     *   encodings. The method looks for various initial byte order mark (BOM) 
     *   sequences and returns the appropriate corresponding encoding argument
     *   for use in a constructors of Java's InputStreamReader. The method
     *   may not be very useful for autodetection in more exotic cases. 
     *
     * @param ins an array with minimum of one element. The element needs to be
     *  a stream from which the autodetection is done. In case that the 
     *  passed stream needs to be changed as a part of autodetection (eg due
     *  to its consuming part of content), the ins[0] will be set to the new
     *  replaced stream
     *
     * @return a null if a (possibly wrong) default encoding has been assumed, or 
     *   an encoding of the detected content type of the stream given by the
     *   initial Byte Order Mark; the detected encoding is what is later
     *   accepted by Java's InputStreamReader. The following autodetection
     *   rules are used:
     *     <OL>
     *     <LI><pre> FF FE 00 00 </pre> -> "UTF-32"</LI>
     *     <LI><pre> 00 00 FE FF </pre> -> "UTF-32"</LI>
     *     <LI><pre> FF FE </pre> -> "UTF-16"</LI>
     *     <LI><pre> FE FF </pre> -> "UTF-16"</LI>
     *     <LI><pre> EF BB BF </pre> -> "UTF-8"</LI>
     *   </OL>
     *       
     * @exception IOException if the reading from the stream given by <code>ins[0]</code> 
     *   fails
     */
    static public String autodetectEncoding(InputStream[] ins)
	throws IOException
    {
        /* Start with consuming the desired small sample of input,
           then put it back, by reset where marks are supported, otherwise
           through SequenceInputStream. */
         
        byte[] sample = new byte[MAX_BYTE_ORDER_MARKER];
        int sampleLen = -1;
        
	InputStream inn = ins[0]; 
        // Marks before the sample read so reset can return the stream to its first byte. The limit
        // covers the whole sample.
        if (inn.markSupported()) inn.mark(MAX_BYTE_ORDER_MARKER); 
        // read may return fewer bytes than asked, or -1 at the end of the stream. Sample slots
        // that are not read stay 0.
        sampleLen = inn.read(sample, 0, MAX_BYTE_ORDER_MARKER);
       	// Restoring the stream puts the mark bytes back into the content, and the decoder sees
       	// them.
       	if (inn.markSupported())
        {
            inn.reset(); 
        }
        else
        {
            // Without mark support, the sampled bytes are replayed ahead of the rest of the
            // original stream.
            ByteArrayInputStream inInit = new ByteArrayInputStream(sample, 0, sampleLen);
            ins[0] = new SequenceInputStream(
                inInit,  inn);        
        }

        // Order matters here. The UTF-32 little-endian mark FF FE 00 00 begins with the UTF-16
        // mark FF FE, so the four-byte forms are tested first.
        String enc = null; 
        
        // check for byte order marks, if no such mark falls through without setting a 
        // default
        if (sample[0] == (byte) 0xFF && sample[1] == (byte) 0xFE
            && sample[2] == (byte) 0x00 && sample[3] == (byte) 0x00) 
        {
             enc="UTF-32";
        } 
        else if (sample[0] == (byte) 0x00 && sample[1] == (byte) 0x00
                 && sample[2] == (byte) 0xFE && sample[3] == (byte) 0xFF) 
        {
             enc="UTF-32";        
        } 
        else if (sample[0] == (byte) 0xFF && sample[1] == (byte) 0xFE) 
        {
             enc="UTF-16";
        } 
        else if (sample[0] == (byte) 0xFE && sample[1] == (byte) 0xFF) 
        {
             enc="UTF-16";        
        } 
        else if (sample[0] == (byte) 0xEF && sample[1] == (byte) 0xBB
                 && sample[2] == (byte) 0xBF) 
        {
             enc="UTF-8";                
        }
         
        return enc;
    }	
}
