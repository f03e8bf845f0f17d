// Stand-in for the Facebook SDK login (sign-in services are not available here). Login starts
// the Facebook login screen for a result; the screen (played by a test or example) answers with
// RESULT_OK and the extras EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, RESULT_OK with EXTRA_ERROR, or
// RESULT_CANCELED, and the result reaches the callback through CallbackManager.onActivityResult.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    /** Hands an activity result to the callback registered for its request code. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, ResultHandler handler);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
