/*
 * Contract for aligners: configure through init, align a list, or align one sequence against the
 * profile.
 */
package com.ca.calabs.bilby.msa;

import java.util.List;

public interface MSA {
  public void init(Object filename);
  public MSAResult calc(List<char []> seqs);
  public MatchResult alignSeqProfile(char [] seq);
}
