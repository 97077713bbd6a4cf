// Stand-in for the support library's android.support.v8.renderscript.RenderScript (not served): a context object for the plain-Java Allocation and ScriptIntrinsicBlur here.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Context that allocations and scripts are created against. The work runs in Java on the calling
 * thread, so nothing is held here beyond the application context.
 */
public class RenderScript {
    final Context context;

    private RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    /** Nothing native is held, so there is nothing to free. */
    public void destroy() {
    }
}
