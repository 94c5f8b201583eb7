/*
 * Grades a result with 1 for identical responses, 4 for equal length and 5 otherwise. On a
 * mismatch with a charset known, it also writes an HTML view of the result to a file. It then logs
 * both responses in printable form, along with the differing fields found by aligning them.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AlignmentResult;
import com.ca.calabs.bilby.eval.EvaluationPresenter;
import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.nw.DiffCalculator;
import com.ca.calabs.bilby.nw.DiffField;
import com.ca.calabs.bilby.nw.FixedAlignment;
import com.ca.calabs.bilby.util.StringUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DifferenceValidator implements Validator
{
    private static final Logger log = LoggerFactory.getLogger(DifferenceValidator.class);
    /**
     * The field is transient, so it is not serialized; getCharset rebuilds it from charsetname
     * whenever it is null.
     */
    private transient Charset charset;
    private String charsetname;
    
    /**
     * This constructor leaves both charset fields null, which skips the HTML file and the diff
     * logging and returns only the status.
     */
    public DifferenceValidator() {
    }
    public DifferenceValidator(Charset charset) {
        this.charset = charset;
        this.charsetname = charset.name();
    }
    public DifferenceValidator(String charsetname) {
        this.charsetname = charsetname;
        this.charset = Charset.forName(charsetname);
    }

    /**
     * The path is relative to the working directory and the file is rewritten on every mismatch,
     * so it holds only the latest one.
     */
    final String htmlfile = "diffs.html";
    
    @Override
    public byte validate(EvaluationResult result) {
        byte status = 0;
        String genrsp = result.generatedResponse;
        String actrsp = result.expectedResponse;
        
        if (genrsp.equals(actrsp)) {
            status = 1;
        }
        else {
            charset = getCharset();
            if (charset != null) {
                FileWriter fw;
                // An IOException here is printed and does not stop the logging or the status that
                // follow.
                try {
                    fw = new FileWriter(htmlfile);
                    EvaluationPresenter pres = new EvaluationPresenter(charset, 60);
                    String html = pres.showAsHTML(result);
                    fw.write(html);
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log.warn("expected=\n" + 
                        StringUtil.toPrintableString3(actrsp.toCharArray(), charset));
                log.warn("generated=\n" + 
                        StringUtil.toPrintableString3(genrsp.toCharArray(), charset));              
                AlignmentResult alignres;
                {
                    Alignment aligner = new FixedAlignment();
                    alignres = aligner.align(genrsp.toCharArray(), actrsp.toCharArray());
                }
                DiffCalculator diffcalc = new DiffCalculator();
                // The generated response is passed first, so in each DiffField the first sequence
                // field comes from the generated response and the second from the expected one.
                List<DiffField> diffs = diffcalc.calc(genrsp.toCharArray(), actrsp.toCharArray(), alignres);
                log.warn("Diffs:");
                for (DiffField d : diffs) {
                    log.warn("--- [" + d.getIdx1() + "] ---");
                    log.warn(StringUtil.toPrintableString3(d.getSeq1Field(), charset));
                    log.warn(StringUtil.toPrintableString3(d.getSeq2Field(), charset));
                }
                log.warn("===========");
            }
            // The status does not depend on the charset; the block above only produces
            // diagnostics.
            if (genrsp.length() == actrsp.length()) {
                status = 4;
            }
            else {
                status = 5;
            }
        }
        return status;
    }
    private Charset getCharset() {
        if (charset == null && charsetname != null) {
            charset = Charset.forName(charsetname);
        }
        return charset;
    }
}
