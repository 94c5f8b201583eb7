package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.weightings.Weightings;

/**
 * Prototype that holds a whole alignment instead of one message. getMessage returns the
 * alignment's consensus (as ConsensusSelector builds it with its default settings), getWeights
 * and getInteraction return null, and setWeights ignores its argument.
 */
public class MSACentroid implements Prototype {
    private static final long serialVersionUID = -417250398659083871L;
    
    private MSAResult msaResult;
    private MSA msa;
    private String desc;

    public MSACentroid(MSA msa, MSAResult msaResult) {
        this.msaResult = msaResult;
        this.msa = msa;
    }
    
    @Override
    public void setDesc(String s) {
        desc = s;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public Message getMessage() {
        return new Message(ConsensusSelector.calcPrototype(msaResult, 0.80, true, true));
    }
    
    public MSAResult getMSAResult() {
        return msaResult;
    }
    
    /**
     * Needs an MSA whose alignSeqProfile returns a MatchResult. NaiveMSA's returns null.
     */
    public MSAResult getMSAResult(Message rq) {
        return msa.alignSeqProfile(rq.getData()).getMSAResult();
    }

    @Override
    public Weightings getWeights() {
        return null;
    }

    @Override
    public void setWeights(Weightings weights) {
    }

    @Override
    public Interaction getInteraction() {
        return null;
    }

}
