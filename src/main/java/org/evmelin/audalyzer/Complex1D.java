package org.evmelin.audalyzer;

/**
 * Utility class for storing a 1D complex array.
 */
public class Complex1D
{

    ///////////////////////////////////////////////////////////////////////
    //	Public Members								     //
    ///////////////////////////////////////////////////////////////////////

    // The real and imaginary parts of the data.
    public double[]		x, y;
}
