package com.ca.calabs.bilby.substitution;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AlignmentResult;
import com.ca.calabs.bilby.AlignmentUtil;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Transformation;
import com.ca.calabs.bilby.nw.FixedAlignment;
import com.ca.calabs.bilby.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A substitution technique.
 */
public class Substitution implements Transformation {

    private static final long serialVersionUID = -8946361041923093117L;

    private static final Logger log = LoggerFactory.getLogger(Substitution.class);

    private final int minLen;
    private final boolean doAdjustSf;
    private final boolean doexclude;
    private final Alignment alignmeth;

    private final char[] excludeChars; // if not empty, a set of chars to exclude from
    // "symmetric" fields

    /**
     * @param minLen
     *            minimum match length for substitution
     * @param excludeChars
     *            chars that are to be excluded from symmetric fields (can be
     *            null)
     * @param alignmeth
     *            the technique used to align the seeds from the testcase with the new field
     * @param adjustSf
     *            if true, adjust the bounds of the copied ranges using the alignment
     *            (ignored for fixed alignments)
     */
    public Substitution(int minLen, char[] excludeChars, Alignment alignmeth, boolean adjustSf) {
        this.minLen = minLen;
        // A null or empty exclude array turns exclusion off.
        this.doexclude = excludeChars != null && excludeChars.length > 0;
        this.excludeChars = excludeChars;
        this.alignmeth = alignmeth;
        this.doAdjustSf = adjustSf;
    }


    /**
     * 
     * @param minLen
     *            minimum match length for substitution
     * @param excludeChars
     *            chars that are to be excluded from symmetric fields (can be
     *            null)
     * @param alignmeth
     *            the technique used to align the seeds from the testcase with the new field
     */
    public Substitution(int minLen, char[] excludeChars, Alignment alignmeth) {
        this(minLen, excludeChars, alignmeth, true);
    }



    /**
     * 
     * @param anInteraction
     *            the interaction to use as an archetype
     * @param newRequest
     *            the request substituted into the archetype's response
     * @return the transformed response
     */
    @Override
    public List<Message> translate(Interaction anInteraction, Message newRequest) {

        final List<Message> rsps = anInteraction.getResponses();
        final List<Message> newrsps = new ArrayList<Message>(1);

        final char[] newrqchars = newRequest.getData();
        final char[] mrqchars = anInteraction.getRequest().getData();

        int rspcount = 0;

        log.debug("Alignment method=" + alignmeth.getClass());
        // Fixed alignments skip bound adjustment and drop matches that run past the new request
        // instead of shortening them.
        boolean isfixed = (alignmeth instanceof FixedAlignment);

        for (final Message rsp : rsps) {
            final char[] rspchars = rsp.getData();

            // Calculate symmetric fields:
            FastCSFinder csf = new FastCSFinder(mrqchars, rspchars, minLen, doexclude, excludeChars);
            // Common substrings of at least minLen chars between the recorded request and this
            // response.
            List<SymmetricField> matches = csf.getMatches();

            // Depends only on the two requests, so it is the same for every response in the loop.
            AlignmentResult alignr = alignmeth.align(mrqchars, newrqchars);

            if (log.isDebugEnabled()) {
                log.debug("\n" + new AlignmentUtil(alignr, mrqchars, newrqchars).printAlignment());
            }

            List<CopyOperation> copyops = calcCopyOps(alignr, matches, isfixed, newrqchars.length);

            if (!isfixed && doAdjustSf) {
                copyops = adjustCopyOps(copyops, matches, alignr, mrqchars, rspchars, newrqchars);
            }

            char[] newrspchars = doSubst(newrqchars, rspchars, copyops);

            final Message nrsp = new Message(newRequest.getDestination(),
                    newRequest.getSource(), new String(newrspchars));
            newrsps.add(nrsp);
            if (log.isDebugEnabled()) {
                logSubstitution(rspcount, anInteraction.getRequest(), rsp, newRequest, nrsp, matches, alignr);
            }

            rspcount++;
        }

        return newrsps;
    }

    /**
     * Recomputes each field's start and end in the new request from the alignment at the field's
     * edges. copyops must hold at least as many entries as matches, since entries are looked up by
     * the same index.
     */
    protected List<CopyOperation> adjustCopyOps(List<CopyOperation> copyops, List<SymmetricField> matches,
            AlignmentResult alignr, char[] mrqchars, char[] rspchars, char[] newrqchars) {

        List<CopyOperation> copyops2 = new ArrayList<CopyOperation>();
        Map<Integer, Integer> ralignMap = alignr.getMapping();

        for (int i = 0; i < matches.size(); i++) {
            SymmetricField sf = matches.get(i);

            // adjust start position:
            int mrqidx = sf.getRqPos();
            // Unboxing a missing mapping key throws NullPointerException, so the mapping must
            // cover every field start.
            int nrqidx = ralignMap.get(mrqidx);

            CopyOperation op2 = copyops.get(i);

            int nstart = nrqidx;

            // After a gap, start just past the mapped previous char if that char matches; a field
            // at index 0 starts at 0.
            if (alignr.isSeq1PrevGap(mrqidx)) {
                if (mrqidx > 0) {
                    if (mrqchars[mrqidx - 1] == newrqchars[ralignMap.get(mrqidx - 1)]) {
                        // match immediately before the start of the matching field in the old text
                        nstart = ralignMap.get(mrqidx - 1) + 1;
                    }
                } else {
                    nstart = 0;
                }
            } else {
                // go to next nongap:
                int nongapstart = alignr.getNextSeq2NonGap(mrqidx);
                // Otherwise start at the mapping of the next position whose counterpart is not a
                // gap.
                nstart = ralignMap.get(nongapstart);
            }

            // adjust end position:
            int nend = ralignMap.get(mrqidx + sf.length);

            // With a gap after the field, end at the mapped next char if it matches, else one
            // before it; past the mapping or request end, use the last mapped position.
            if (alignr.isSeq1NextGap(mrqidx + sf.length - 1)) {
                // gap immediately after the end of the matching field in the old text
                if (mrqidx + sf.length < ralignMap.size() && mrqidx + sf.length < mrqchars.length) {

                    // mrqchars.length-1 check is to avoid exception if we are trying to match a
                    // seed that occurs at the very end of the message:
                    int temp_idx = Math.min(mrqidx + sf.length, mrqchars.length - 1);

                    if (mrqchars[temp_idx] == newrqchars[ralignMap.get(temp_idx)]) {
                        nend = ralignMap.get(temp_idx);
                    } else {
                        nend = ralignMap.get(temp_idx) - 1;
                    }
                } else {
                    nend = ralignMap.get(ralignMap.size() - 1);
                }
            }

            int nlen = nend - nstart;

            // Keeps the response position and original length, so the same span of old response is
            // replaced.
            op2 = new CopyOperation(nstart, sf.getRspPos(), nlen, sf.length);
            copyops2.add(op2);
        }

        return copyops2;
    }

    /**
     * Maps each field's request start into the new request. If the field runs past the end, a
     * non-fixed alignment shortens it: new length 10, mapped start 7, field length 5 gives 3
     * chars. A fixed alignment drops it.
     */
    protected static final List<CopyOperation> calcCopyOps(AlignmentResult alignr,
            List<SymmetricField> matches, boolean fixed, int newrqlen) {
        List<CopyOperation> copyops = new ArrayList<CopyOperation>();
        Map<Integer, Integer> seqmap = alignr.getMapping();

        for (SymmetricField m : matches) {
            int rqi = m.getRqPos();
            int rqi2 = seqmap.get(rqi);
            int rpj = m.getRspPos();
            int len = m.getLength();
            int len2;

            if (rqi2 + len > newrqlen) {
                if (!fixed) {
                    len2 = newrqlen - rqi2;
                } else {
                    len2 = -1;
                }
            } else {
                len2 = len;
            }

            // Zero length is kept, so the field is replaced by nothing; a negative length is
            // dropped.
            if (len2 >= 0) {
                copyops.add(new CopyOperation(rqi2, rpj, len2, len));
            }

        }

        return copyops;
    }

    /**
     * substitutes the common substrings [rqi..rqi+len, rpj..rpj+len] from oldRq into
     * [rpj..rpj+len] from oldRs to obtain newRs.
     */
    protected static final char[] doSubst(final char[] newrq, final char[] oldrsp, final List<CopyOperation> copyops) {

        try {
            // Start with room for both inputs, e.g. response 20 plus request 8 gives 28; safeCopy
            // grows it when needed.
            char[] buf = new char[oldrsp.length + newrq.length];
            int nptr = 0;
            int optr = 0;

            for (CopyOperation op : copyops) {

                // copy chars in oldrsp up to newRqChars range:
                int cpylen = op.getRspPos() - optr;
                if (cpylen > 0) {
                    buf = safeCopy(oldrsp, optr, buf, nptr, cpylen);
                }

                // update newrs-ptr:
                nptr += cpylen;
                optr += cpylen;

                // copy newrq range to newrs-buf-pos:
                cpylen = op.getRqLen();

                final int i0 = op.getRqPos();

                buf = safeCopy(newrq, i0, buf, nptr, cpylen);

                // update newrs-ptr:
                nptr += cpylen;
                // The response pointer skips rspLen while the output pointer advanced rqLen, so
                // the substituted text may be longer or shorter than what it replaces.
                optr += op.getRspLen();
            }

            // copy the rest of oldRs to the end of newRs:
            int cpylen = oldrsp.length - optr;

            buf = safeCopy(oldrsp, optr, buf, nptr, cpylen);

            nptr += cpylen;

            // assemble newrsp:
            char[] newrsp = new char[nptr];
            System.arraycopy(buf, 0, newrsp, 0, nptr);

            return newrsp;

        } catch (RuntimeException e) {
            e.printStackTrace();
            log.error("Exception in substitution of newrq: \""
                    + StringUtil.toPrintableString(String.valueOf(newrq)) + "\" into oldrsp: \""
                    + StringUtil.toPrintableString(String.valueOf(oldrsp)) + "\". "
                    + "Reverting to oldrsp");
            return oldrsp;
        }

    };


    /**
     * Grows buf when the copy would reach or pass its end, then clips the copy to what src has
     * left.
     */
    private static final char[] safeCopy(final char[] src, final int src_idx, char[] buf,
            final int buf_idx, int cpylen) {
        if (buf_idx + cpylen >= buf.length) {
            buf = resize(buf, buf_idx, cpylen);
        }
        
        cpylen = Math.min(cpylen, src.length - src_idx);
        if (cpylen > 0) {
            System.arraycopy(src, src_idx, buf, buf_idx, cpylen);
        }
        return buf;
    }

    /**
     * substitutes the matched chars [i0..i1] from oldRq into [j0..j1] from oldRs to obtain newRs.
     */
    protected static final char[] doSubst(final char[] newrq, final char[] oldrsp,
            final Map<Integer, Integer> seqmap, final List<SymmetricField> matches) {

        try { // A debugging try-catch.

            char[] buf = new char[oldrsp.length + newrq.length];
            int nptr = 0;
            int optr = 0;

            for (final SymmetricField m : matches) {

                final int i0 = m.getRqPos();
                final int j0 = seqmap.get(i0);
                final int i1 = i0 + m.length;
                final int j1 = seqmap.get(i1);

                // copy chars in oldrsp up to newRqChars range:
                int cpylen = m.getRspPos() - optr;
                if (cpylen > 0) {
                    if (nptr + cpylen > buf.length) {
                        buf = resize(buf, nptr, cpylen);
                    }
                    System.arraycopy(oldrsp, optr, buf, nptr, cpylen);
                }

                // update newrs-ptr:
                nptr += cpylen;
                optr += cpylen;

                // copy newrq range to newrs-buf-pos:
                cpylen = j1 - j0;
                if (nptr + cpylen > buf.length) {
                    buf = resize(buf, nptr, cpylen);
                }
                System.arraycopy(newrq, j0, buf, nptr, cpylen);

                // update newrs-ptr:
                nptr += cpylen;
                optr += i1 - i0;

            }

            // copy the rest of oldRs to the end of newRs:
            int cpylen = oldrsp.length - optr;
            if (nptr + cpylen > buf.length) {
                buf = resize(buf, nptr, cpylen);
            }
            System.arraycopy(oldrsp, optr, buf, nptr, cpylen);
            nptr += cpylen;

            // assemble newrsp:
            char[] newrsp = new char[nptr];
            System.arraycopy(buf, 0, newrsp, 0, nptr);

            return newrsp;

        } catch (RuntimeException e) {
            e.printStackTrace();
            log.error("Exception in substitution of newrq: \"" + String.valueOf(newrq) + "\" into oldrsp: \""
                    + String.valueOf(oldrsp) + "\". Reverting to oldrsp");
            return oldrsp;
        }

    };

    /**
     * New size is at least old size plus cpylen and one past the copy end: buf 28, nptr 25, cpylen
     * 6 gives max(34, 32) = 34. Only the first nptr chars are carried over.
     */
    private static final char[] resize(final char[] buf, final int nptr, final int cpylen) {

        int newsize = Math.max(buf.length + cpylen, nptr + cpylen + 1);
        char[] tmpbuf = new char[newsize];
        System.arraycopy(buf, 0, tmpbuf, 0, nptr);
        return tmpbuf;
    }

    /**
     * Runs only with debug enabled. substring throws if a field extends past the response.
     */
    private static final void logSubstitution(int rspno, Message oldRq, Message oldRsp, Message newRq,
            Message newRsp, List<SymmetricField> matches, AlignmentResult alignr) {

        log.debug("Reponse[" + rspno + "]");
        log.debug("newRq =      " + newRq.printableBody());
        log.debug("oldRq =      " + oldRq.printableBody());
        char[] oldRqChars = oldRq.getData();
        char[] newRqChars = newRq.getData();

        StringBuffer sb = new StringBuffer();

        Map<Integer, Integer> seqmap = alignr.getMapping();

        log.debug("alignment=\n" + new AlignmentUtil(alignr, oldRqChars, newRqChars).printAlignment());

        // print the mapping:
        sb = new StringBuffer();
        for (int i = 0; i < oldRqChars.length; i++) {
            sb.append("" + i + ":" + seqmap.get(i));
            if (i < oldRqChars.length - 1) {
                sb.append(", ");
            }
        }

        log.debug("mapping={" + sb + "}");

        log.debug("oldRsp =     " + oldRsp.printableBody() + " [len=" + oldRsp.getDataAsString().length() + "]");
        log.debug("newRsp =     " + newRsp.printableBody() + " [len=" + newRsp.getDataAsString().length() + "]");

        for (SymmetricField m : matches) {
            log.debug("symmetricField: " + m + "\""
                    + oldRsp.getDataAsString().substring(m.rsppos, m.rsppos + m.length) + "\"");
        }

    }

};
