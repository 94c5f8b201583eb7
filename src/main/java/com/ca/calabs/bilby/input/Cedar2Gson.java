/*
 * Batch command-line converter. For every file argument after the two extensions, it reads JSON
 * pairs with ILibIO and writes them with ILibIO2 to a name made by swapping the extensions. A
 * failure on one file prints FAILED with its stack trace, and the loop moves on to the next file.
 */
package com.ca.calabs.bilby.input;

import java.io.IOException;
import java.util.List;

public class Cedar2Gson
{
    public static void main(String[] args) throws IOException
    {
        // Needs both extensions and at least one file; otherwise it prints usage and exits with
        // status 1.
        if(args.length<3)
        {
            System.err.println("Usage: Cedar2Gson cedar-extension gson-extension file1 file2 ...");
            System.exit(1);
        }
        
        String cedar_ext = args[0];
        String gson_ext = args[1];
        
        for(int i=2; i<args.length; i++)
        {
            String cedarfname =
                    args[i];
            
            // String.replace changes every occurrence, not just the suffix: for example
            // "a.cedar.cedar" with ".cedar" and ".json" becomes "a.json.json". If cedar_ext does
            // not occur, the output name equals the input name.
            String gsonfname = cedarfname.replace(cedar_ext, gson_ext);
            
            System.err.print(cedarfname+ " -> "+gsonfname);
            
            try {
                //Read the cedar file
                List<String[]> trans = ILibIO.readJsonPairs(cedarfname);
                
                //Output in GSon format
                ILibIO2.outputJsonPairs(gsonfname, trans);
                
                System.err.println(" OK");
            }
            catch(Exception e) {
                System.err.println(" FAILED");
                
                e.printStackTrace();
            }
        }
    }

}
