// Stand-in for the Flutter engine's platform-channel API (Flutter is the host program and is not
// part of this tree). A MethodChannel keeps its handler under its name, so the host (a test or
// example playing the Dart side) can send it MethodCalls with MethodChannel.send; invokeMethod
// prints each call to the Dart side and keeps it in INVOKED.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** One call made to the Dart side: channel, method and arguments. */
    public static final List<String> INVOKED = new ArrayList<>();
    private static final Map<String, MethodChannel> CHANNELS = new HashMap<>();

    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.name = name;
        CHANNELS.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        String call = name + " " + method + " " + arguments;
        synchronized (INVOKED) {
            INVOKED.add(call);
        }
        System.out.println("invokeMethod " + call);
    }

    /** The Dart side calls a method on the named channel. */
    public static void send(String channelName, MethodCall call, Result result) {
        MethodChannel channel = CHANNELS.get(channelName);
        if (channel == null || channel.handler == null) {
            result.notImplemented();
        } else {
            channel.handler.onMethodCall(call, result);
        }
    }
}
