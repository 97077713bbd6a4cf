// Stand-in for the support library's android.support.v8.renderscript.Allocation (not served): a bitmap's pixel cells held in a Java byte array.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Pixel memory of a bitmap: four bytes per pixel in the bitmap's own ARGB_8888 memory layout
 * (premultiplied channels), rows top to bottom.
 */
public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE
    }

    public static final int USAGE_SCRIPT = 0x0001;

    final Type type;
    final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.x * type.y * type.element.bytesPerCell];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), bitmap.getWidth(), bitmap.getHeight()));
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        source.copyPixelsToBuffer(ByteBuffer.wrap(allocation.data));
        return allocation;
    }

    /**
     * The mipmap control and usage flags are ignored here, and the result is the same as the
     * two-argument form; in the library they set whether mipmaps are built and how the allocation
     * may be used.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the cells into the bitmap's pixels, which must be ARGB_8888 and of the same size.
     */
    public void copyTo(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || bitmap.getWidth() != type.x || bitmap.getHeight() != type.y) {
            throw new IllegalArgumentException("Bitmap must be ARGB_8888 and " + type.x + "x" + type.y);
        }
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}
