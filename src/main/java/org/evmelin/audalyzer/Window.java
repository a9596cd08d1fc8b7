package org.evmelin.audalyzer;

/**
 * A window function applied to a block of samples before the FFT.
 */
public class Window
{

    /**
     * The supported window functions.
     */
    public enum Function {
        BLACKMAN_HARRIS
    }

    // The coefficient of each sample position.
    private final double[] coefficients;

    // The sum of the coefficients, which is the gain of the window.
    private double gain;

    /**
     * Build a window of the given size.
     *
     * @param   size        The number of samples in a block.
     * @param   function    The window function.
     */
    public Window(int size, Function function) {
        coefficients = new double[size];
        for (int n = 0; n < size; ++n) {
            // 4-term Blackman-Harris.
            double a = 2 * Math.PI * n / (size - 1);
            // At the centre the terms add to exactly 1.0; at the ends they leave about 0.00006.
            coefficients[n] = 0.35875 - 0.48829 * Math.cos(a)
                    + 0.14128 * Math.cos(2 * a) - 0.01168 * Math.cos(3 * a);
            // For large sizes the gain comes to about 0.359 times the size, as about 367 for 1024.
            gain += coefficients[n];
        }
    }

    /**
     * Multiply the samples by the window, in place.
     */
    public void transform(double[] input) {
        // Only the first coefficients.length entries change; a shorter input throws.
        for (int n = 0; n < coefficients.length; ++n)
            input[n] *= coefficients[n];
    }

    public double getGain() {
        return gain;
    }
}
