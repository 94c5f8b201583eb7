/*
 * Wraps two sequences and their parameters in a value object whose equality and hash code use
 * array contents rather than array identity. Two adapters built from equal sequences and equal
 * parameters therefore compare equal and hash alike.
 */
package com.ca.calabs.bilby.nw;

import java.util.Arrays;

class NWCacheAdapter
{
    private      char[]                seq1               = null;
    private      char[]                seq2               = null;
    private      NWParams              nwParameters       = null;

    NWCacheAdapter( char[] sequence1 ,
                    char[] sequence2 ,
                    NWParams nwParameters )
    {
        seq1                        = sequence1 ;
        seq2                        = sequence2 ;
        this.nwParameters = nwParameters;
    }

    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( ( o == null ) || ( getClass() != o.getClass() ) )
        {
            return false;
        }

        NWCacheAdapter that = ( NWCacheAdapter ) o;

        // A null parameter set equals only another null one; otherwise NWParams.equals decides.
        if ( ( nwParameters != null ) ? !nwParameters.equals( that.nwParameters ) : ( that.nwParameters != null ) )
        {
            return false;
        }
        if ( !Arrays.equals( seq1 ,
                             that.seq1 ) )
        {
            return false;
        }
        if ( !Arrays.equals( seq2 ,
                             that.seq2 ) )
        {
            return false;
        }

        return true;
    }

    public int hashCode( )
    {
        int result ;
        // Combines the fields with the usual 31 multiplier in the order seq1, seq2, parameters,
        // with each null field contributing 0, which keeps the hash consistent with equals.
        result = ( ( seq1 != null ) ? Arrays.hashCode( seq1 ) : 0 );
        result = ( 31 * result ) + ( ( seq2 != null ) ? Arrays.hashCode( seq2 ) : 0 );
        result = ( 31 * result ) + ( ( nwParameters != null ) ? nwParameters.hashCode() : 0 );
        return result;
    }
}
