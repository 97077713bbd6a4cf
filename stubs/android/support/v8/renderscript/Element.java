// Stand-in for the support library's android.support.v8.renderscript.Element (not served): the cell format of an Allocation.
package android.support.v8.renderscript;

/**
 * Cell format of an allocation. Only four unsigned 8-bit channels per cell (U8_4), the format of
 * an ARGB_8888 bitmap, is used.
 */
public class Element {
    final int bytesPerCell;

    private Element(int bytesPerCell) {
        this.bytesPerCell = bytesPerCell;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }
}
