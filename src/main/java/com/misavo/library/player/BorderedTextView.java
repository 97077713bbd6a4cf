package com.misavo.library.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * TextView drawn over a rounded, filled and bordered box. The box is only
 * drawn while the view has text.
 */
public class BorderedTextView extends TextView {
    /**
     * Paint used to draw the border around our bounding rectangle.
     */
    private Paint strokePaint;
    
    /**
     * Paint used to draw the internal fill color for the text box.
     */
    private Paint fillPaint;
    
    /**
     * We reuse this object in {@link #onDraw} to reduce allocations.
     */
    private RectF bounds;

    public BorderedTextView(Context context) {
        super(context);
        
        initPaints();
    }
    
    /**
     * Initializes the paint objects used to draw a bordered and filled rectangle, as well
     * as setting the text properties we're interested in showing.
     */
    private void initPaints() {
        
        // The text view doesn't have a background color - all of the BG
        // is handled by our onDraw method below.
        setBackgroundColor(Color.TRANSPARENT);
        
        // Light gray text.
        setTextColor(0xFFCCCCCC);
        
        // With a little padding on left/right so it doesn't bump up
        // against the border.
        setPadding(32, 18, 32, 18);

        setTextSize(14);
        
        // Gray border.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFF666666);
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);
        
        // Filler sits under the border and is translucent black.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xCC000000);
        
        bounds = new RectF();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // With no text, no box is drawn and the view shows only the text layer.
        if (getText().length() > 0) {
            // Draw a filled box with a border around the text field.
            int width = getWidth();
            int height = getHeight();
            
            // The fill covers the full view.
            bounds.set(0, 0, width, height);
            canvas.drawRoundRect(bounds, 6, 6, fillPaint);
            
            // The border is inset 2 px on every side so the stroke stays inside the view instead
            // of being clipped at the edge.
            bounds.set(2, 2, width - 2, height - 2);
            canvas.drawRoundRect(bounds, 6, 6, strokePaint);
        }
        
        // Called after the box so the text is drawn on top of it.
        super.onDraw(canvas);
    }
}
