package com.misavo.library.player;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

/**
 * Draws the accent line for the clickthrough button.
 */
final class AccentBarDrawable extends ColorDrawable {
    final LinearSkinView skin;
    
    AccentBarDrawable(LinearSkinView skin) {
        this.skin = skin;
    }

    /**
     * We don't really care about the bounds, we're just drawing a line alongside
     * the click button.
     */
    @Override
    public void draw(Canvas canvas) {
        // Fills the bounds with the drawable's color first, then the accent bar is drawn on top.
        super.draw(canvas);
        
        // Snag the height from our click button if possible. If not, we'll just
        // skip drawing.
        float height = (skin.clickButton != null) ? skin.clickButton.getHeight() : 0;

        if (height > 0) {
            Paint paint = new Paint();
            paint.setColor(0x99666666);
            paint.setStyle(Paint.Style.FILL);
            
            // We're drawing from the top to the bottom - this aligns with the
            // actual button, so no need to modify vertical alignment in the view.
            canvas.drawRect(0, 0, 1, height, paint);
        }
    }
}
