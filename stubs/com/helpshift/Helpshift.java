// Stand-in for the Helpshift SDK (an outside support service, not available here): showing a
// conversation opens the support screen as an activity whose intent carries the conversation's
// configuration.
package com.helpshift;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Helpshift {
    public static final String ACTION_CONVERSATION = "com.helpshift.SHOW_CONVERSATION";

    public static void showConversation(Activity activity, Map<String, Object> config) {
        Intent intent = new Intent(ACTION_CONVERSATION);
        intent.putExtra("config", new HashMap<>(config));
        activity.startActivity(intent);
    }
}
