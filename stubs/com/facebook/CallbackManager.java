// Stand-in for the Facebook SDK's CallbackManager: the stand-in sign-in opens no screen, so it takes no activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always gives false, whereas the SDK's manager passes results to the
                    // callbacks registered with it.
                    return false;
                }
            };
        }
    }
}
