/*
 * Bundles a response copybook with its magic-string triples and the header and footer characters;
 * CopybookValidator uses the header's length as the offset where copybook fields begin.
 */
package com.ca.calabs.bilby.exp.copybook;

import java.util.List;

public class CopybookMsgDesc {
    public final CopybookDef copybook;
    /**
     * Each entry is {request offset, length, response offset}, each offset counted from the end of
     * its header.
     */
    public final List<int[]> magicStrings;
    public final char[] msg_header;
    public final char[] msg_footer;

    /**
     * @param cb
     * @param ms
     * @param hdr
     * @param ft
     */
    public CopybookMsgDesc(CopybookDef cb, List<int[]>ms, char[] hdr, char[] ft) {
	copybook=cb;
	magicStrings=ms;
	msg_header=hdr;
	msg_footer=ft;
    }
    
}
