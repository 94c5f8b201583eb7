/*
 * Supplies field values for generated messages by picking uniformly from per-field sample arrays,
 * or, for request fields registered in randomRqField, by drawing a zero-padded number from a
 * range. A single Random, seeded with DEFAULT_SEED unless setSeed replaces it, serves every draw,
 * so the output depends on seed and call order.
 */
package com.ca.calabs.bilby.exp.copybook;

import com.cedarsoftware.util.io.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RandomDataSource {
    public static final long DEFAULT_SEED=1L;
    
    private transient Random rnd;
    String[][] requestData;
    String[][] responseData;
    Map<Integer,RandomField> randomRqField = new HashMap<Integer, RandomDataSource.RandomField>();
    
    RandomDataSource(int nreqfields,int nrespfields) {
	// Every field starts with an empty sample array, so generateField returns "" until set*RndData
	// fills it.
	requestData = new String[nreqfields][0];
	responseData = new String[nrespfields][0];
	setSeed(DEFAULT_SEED);
    }
    public void setSeed(long seed) {
	rnd=new Random(seed);
    }

    public void setRequestRndData(int fieldidx,String[] data) {
	requestData[fieldidx]=data;
    }
    public void setResponseRndData(int fieldidx,String[] data) {
	responseData[fieldidx]=data;
    }

    private String generateField (String[][] data,int fieldidx) {
	int nsamples=data[fieldidx].length;
	// An empty sample array yields "" instead of calling nextInt(0), which would throw.
	if (nsamples>0) {
	    int select=rnd.nextInt(nsamples);
	    return data[fieldidx][select];
	}
	return "";
    }
    public String generateReqField (int fieldidx) {
	RandomField rf=null;
	// A null map falls back to the sample arrays.
	if (randomRqField!=null)
	    rf=randomRqField.get(fieldidx);
	if (rf!=null) {
	    return rf.generateField(rnd);
	}
	return generateField(requestData, fieldidx);
    }
    public String generateRespField (int fieldidx) {
	return generateField(responseData, fieldidx);
    }


    /**
     * @param args
     * @throws IOException 
     */
    public static final void main(String[] args) throws IOException {
String infile=args[0];
FileInputStream fis=new FileInputStream(infile);
JsonReader jr=new JsonReader(fis);
RandomDataSource rd=(RandomDataSource)jr.readObject();
jr.close();

    }
    static class RandomField
    {
	public final long minvalue;	
	public final long maxvalue;
	public final int len;
	/**
	 * @param minvalue
	 * @param maxvalue
	 * @param len
	 */
	public RandomField(long minvalue, long maxvalue,int len) {
	    super();
	    this.minvalue = minvalue;
	    this.maxvalue = maxvalue;
	    this.len=len;
	}
	public String generateField(Random rnd) {
	    long range=maxvalue - minvalue;
	    // The range is inclusive: with min 5 and max 9, nextDouble in [0,1) times 5 plus 5
	    // truncates to a value from 5 to 9.
	    long val =  (long) (rnd.nextDouble()*(range+1) + minvalue);
	    return formatNum (val, len);
	}
	private static final String formatNum(long n, int len) {
	    // Counts decimal digits, treating zero and negatives as one digit; n=42 with len 5 gives
	    // "00042", while a number longer than len is left untruncated.
	    int digits= n > 0 ? (int) Math.log10(n)+1 : 1;
	    int nzeros = len-digits;
	    StringBuffer sb = new StringBuffer(len);
	    while (nzeros  -->0 ) {
		sb.append('0');
	    }
	    sb.append(n);
	    return sb.toString();
	}
	
    }
}
