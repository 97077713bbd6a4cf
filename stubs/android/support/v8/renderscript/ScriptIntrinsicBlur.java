// Stand-in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur (not served): a Gaussian blur of an allocation's pixels, computed in Java.
package android.support.v8.renderscript;

/**
 * Gaussian blur of a U8_4 allocation: a horizontal then a vertical pass with the same kernel,
 * edges clamped to the nearest pixel. Every channel (alpha included) is blurred alike.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here, and cells are always read as four bytes; the library accepts
     * only U8 or U8_4 elements and throws for any other.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * @param radius blur radius in pixels, in (0, 25]
     */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Blurs the input into out, which must have the input's size.
     */
    public void forEach(Allocation out) {
        int w = input.type.x;
        int h = input.type.y;
        if (out.type.x != w || out.type.y != h) {
            throw new IllegalArgumentException("Output allocation size differs from the input.");
        }
        int r = (int) Math.ceil(radius);
        float[] kernel = kernel(r);
        byte[] src = input.data;
        float[] rows = new float[w * h * 4];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    float sum = 0f;
                    for (int i = -r; i <= r; i++) {
                        int sx = Math.min(w - 1, Math.max(0, x + i));
                        sum += kernel[i + r] * (src[(y * w + sx) * 4 + c] & 0xff);
                    }
                    rows[(y * w + x) * 4 + c] = sum;
                }
            }
        }

        byte[] dst = out.data;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    float sum = 0f;
                    for (int i = -r; i <= r; i++) {
                        int sy = Math.min(h - 1, Math.max(0, y + i));
                        sum += kernel[i + r] * rows[(sy * w + x) * 4 + c];
                    }
                    dst[(y * w + x) * 4 + c] = (byte) Math.min(255, Math.max(0, Math.round(sum)));
                }
            }
        }
    }

    /** Normalised Gaussian weights for offsets -r..r, with sigma growing with the radius. */
    private float[] kernel(int r) {
        double sigma = 0.4 * radius + 0.6;
        float[] k = new float[2 * r + 1];
        double total = 0;
        for (int i = -r; i <= r; i++) {
            double v = Math.exp(-(i * i) / (2 * sigma * sigma));
            k[i + r] = (float) v;
            total += v;
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= (float) total;
        }
        return k;
    }
}
