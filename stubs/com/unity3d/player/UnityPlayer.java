// Stand-in for the Unity engine's UnityPlayer (the engine is the host program and is not part of
// this tree): UnitySendMessage prints each message and keeps it, in order, for the host example
// and tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** One message sent to a Unity game object. */
    public static class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    public static final List<Message> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message sent = new Message(gameObject, method, message);
        synchronized (MESSAGES) {
            MESSAGES.add(sent);
        }
        System.out.println("UnitySendMessage " + sent);
    }
}
