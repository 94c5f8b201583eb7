package com.ca.calabs.vat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 * Simple class for reading/writing csv format matrix text files.
 */
public
class CSVConverter
{
    /**
     * The default delimiter is a regular expression: one comma, space or tab followed by any
     * number of spaces or tabs. So "1, 2" splits into two tokens.
     */
    private String delim = "[, \t][ \t]*";
    /**
     * What writeCSV puts between values: a comma by default, else the given delimiter.
     */
    private String writeDelim = ",";

    public CSVConverter()
    {
    }
    
    public CSVConverter(String delim)
    {
	this.delim = delim;
	this.writeDelim = delim;
    }

    /**
     * Reads a csv file into a double array. All cols must have the same
     * length if the csv parsing is to succeed properly. 
     */
    public double[][] readCSV(Reader r)
	throws IOException
    {
	// Tokens in a line fill columns: the result is out[column][row]. Example: 3 lines of 2 values
	// give a 2 by 3 array.
	BufferedReader br = new BufferedReader(r);
        
	int numrows = 0;
	int numcolumns = 0;
	Vector<Vector<Double>> values = new Vector<Vector<Double>>();
	for (String line = br.readLine(); (line != null); line = br.readLine())
        {
	    // Lines starting with # are skipped and do not count as rows.
	    if (line.startsWith("#")) continue; 
            String[] tokens = line.split(this.delim);
            for (int i = 0; (i < tokens.length); ++i)
            {
                // The first data row fixes the column count. A later row with more tokens throws
                // in elementAt, and one with fewer throws when the columns are copied.
                if (numrows == 0)
                {
                    values.add(new Vector<Double>());
                    ++numcolumns;
                }

                Vector val = values.elementAt(i);
                // A non-numeric token throws NumberFormatException. This includes the empty token
                // from a blank line.
                double dval = Double.parseDouble(tokens[i]);

                val.add(new Double(dval));
            }          
            ++numrows;
        }
	
        double[][] out = new double[numcolumns][numrows];
        for (int i = 0; (i < numcolumns); ++i)
        {
            Vector<Double> splane = values.elementAt(i);
            for (int j = 0; (j < numrows); ++j)
            {
                Double val = splane.elementAt(j);
                out[i][j] = val.doubleValue(); 
            }
        }

	return out;
    }
    
    /**
     * Writes mat[i][j] with j as the line and i across it, the same layout readCSV reads. mat must
     * have at least one column.
     */
    public void writeCSV(Writer w, double mat[][])
	throws IOException
    {
	for (int j = 0; (j < mat[0].length); ++j)
        {
            for (int i = 0; (i < mat.length); ++i)
	    {
		if (i != 0) w.write(this.writeDelim); 
                w.write(Double.toString(mat[i][j]));
            }
            w.write('\n');
        }
    }
    
}
