package org.evmelin.audalyzer;

/**
 * Turns blocks of 16-bit samples into a magnitude spectrum with a windowed radix-2 FFT.
 */
public class FFTTransformer
{

    // The number of samples in a block; a power of 2.
    private final int blockSize;

    // log2 of the block size.
    private final int logBlockSize;

    private final Window window;

    // The input, then the transform, in place.
    private final Complex1D data = new Complex1D();

    /**
     * Create a transformer for blocks of the given size.
     *
     * @param   size        The number of samples in a block; a power of 2.
     * @param   function    The window function to apply before the FFT.
     */
    public FFTTransformer(int size, Window.Function function) {
        if (!Bitwise.isPowerOf2(size))
            throw new IllegalArgumentException("size for FFT must be a power of 2 (was " + size + ")");
        blockSize = size;
        // For a power of 2 the trailing zero count is log2, as 1024 gives 10.
        logBlockSize = Integer.numberOfTrailingZeros(size);
        window = new Window(size, function);
        data.x = new double[size];
        data.y = new double[size];
    }

    /**
     * Set the input samples, scaled to -1..1.
     *
     * @param   input       The sample buffer.
     * @param   off         Where the block starts in the buffer.
     * @param   count       The number of samples; blockSize of them are used.
     */
    public void setInput(short[] input, int off, int count) {
        for (int i = 0; i < blockSize; ++i) {
            // Dividing by 32768 maps -32768 to -1.0 and 32767 to just under 1. Samples past count
            // are zero-padded, and y is cleared because the last transform left data there.
            data.x[i] = i < count ? input[off + i] / 32768.0 : 0;
            data.y[i] = 0;
        }
    }

    /**
     * Window the input and transform it.
     */
    public void transform() {
        // The window works on x in place, so setInput must come before every transform;
        // transforming twice windows twice.
        window.transform(data.x);

        // Reorder into bit-reversed index order.
        for (int i = 0; i < blockSize; ++i) {
            int j = Bitwise.bitrev(i, logBlockSize);
            // Each pair is swapped once, from its lower index; swapping again from j would undo
            // it.
            if (j > i) {
                double t = data.x[i]; data.x[i] = data.x[j]; data.x[j] = t;
                t = data.y[i]; data.y[i] = data.y[j]; data.y[j] = t;
            }
        }

        // Iterative Cooley-Tukey butterflies.
        for (int len = 2; len <= blockSize; len <<= 1) {
            // The negative angle gives the forward transform; len doubles from 2 up to blockSize,
            // one stage per bit.
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < blockSize; start += len) {
                for (int k = 0; k < len / 2; ++k) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + len / 2;
                    double br = data.x[b] * wr - data.y[b] * wi;
                    double bi = data.x[b] * wi + data.y[b] * wr;
                    data.x[b] = data.x[a] - br;
                    data.y[b] = data.y[a] - bi;
                    data.x[a] += br;
                    data.y[a] += bi;
                }
            }
        }
    }

    /**
     * Get the magnitude of each of the blockSize / 2 bins, averaged with the previous results
     * kept in the history ring. A full-scale tone gives a magnitude of about 1 at its bin.
     *
     * @param   buffer      Receives the averaged magnitudes.
     * @param   histories   [bin][history] ring of past magnitudes.
     * @param   index       The ring position to write.
     * @return              The ring position for the next call.
     */
    public int getResults(float[] buffer, float[][] histories, int index) {
        // Dividing by the window gain undoes its amplitude loss, and the 2 restores the half of a
        // real tone that falls in the mirrored negative bin.
        double scale = 2 / window.getGain();
        // For real input the upper half mirrors the lower, so only blockSize / 2 bins are kept.
        for (int i = 0; i < blockSize / 2; ++i) {
            float[] history = histories[i];
            history[index] = (float) (Math.hypot(data.x[i], data.y[i]) * scale);
            float sum = 0;
            for (float value : history)
                sum += value;
            // Every slot in the ring counts, so until it has been filled once, slots never written
            // still weigh in the mean.
            buffer[i] = sum / history.length;
        }
        // Every history row has to be as long as histories[0]; with length 4, index 3 wraps to 0.
        return (index + 1) % histories[0].length;
    }
}
