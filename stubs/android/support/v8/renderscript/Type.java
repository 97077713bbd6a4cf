// Stand-in for the support library's android.support.v8.renderscript.Type (not served): the size and cell format of an Allocation.
package android.support.v8.renderscript;

/**
 * Width, height and cell format of a two-dimensional allocation.
 */
public class Type {
    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
