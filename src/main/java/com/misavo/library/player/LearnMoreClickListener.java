/*
 * Click handler for the skin's learn-more button: it logs the click, then passes the skin's
 * current click URL to the skin's listener when one is set.
 */
package com.misavo.library.player;

import android.view.View;
import com.misavo.library.logging.Logger;

class LearnMoreClickListener implements View.OnClickListener {

    final LinearSkinView skin;
    
    LearnMoreClickListener(LinearSkinView skin) {
        this.skin = skin;
    }
    
    
    @Override
    public void onClick(View v) {
        Logger.info("User has clicked on the learn more button");
        if (skin.learnMoreListener != null) {
            skin.learnMoreListener.onLearnMore(skin.clickUrl);
        }
    }

}
