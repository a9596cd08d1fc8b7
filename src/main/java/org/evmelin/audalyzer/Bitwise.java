package org.evmelin.audalyzer;

/**
 * Support class for bitwise operations. This class provides static
 * methods for performing various bit-wise operations on integers,
 * such as bit reversal.
 *
 */
public class Bitwise
{

    ///////////////////////////////////////////////////////////////////////
    //	Constructor								     //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Construct a Bitwise object.  Private to ensure that none made.
     */
    private Bitwise() {
    }


    ///////////////////////////////////////////////////////////////////////
    //	Public operations							     //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Test if the argument is a power of 2.  The argument should be
     * positive.
     *
     * @param 	v   The value to test.
     * @return	    True if and only if 'v' is a power of 2.
     */
    public static final boolean isPowerOf2(int v) {
        // The v > 0 test is needed because 0 and Integer.MIN_VALUE also have no bits in common
        // with v - 1. For example, 8 & 7 is 0, but 12 & 11 is 8.
        return v > 0 && (v & (v - 1)) == 0;
    }


    /**
     * Reverse the order of the bottom, i.e. least significant, "num"
     * bits of the number "i".
     *
     * @param	i	The integer whose bits are to be reversed.
     * @param	num	The number of low-order bits to reverse.
     *
     * @return		The bit-reversed integer.
     */
    public static final int bitrev(int i, int num) {
        int j = 0;
        for (int k = 0; k < num; k++) {
            // Bits above the lowest num are ignored, and a num of 0 or less returns 0. For
            // example, bitrev(6, 3) turns 110 into 011, which is 3.
            j = (j << 1) | (i & 1);
            // Only the low num bits are ever read, so the sign bits that the arithmetic shift
            // brings in never reach the result.
            i = i >> 1;
        }
        return j;
    }


}
