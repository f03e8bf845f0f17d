// Stand-in for the Flutter engine's platform-channel API (Flutter is the host program and is not
// part of this tree). A MethodChannel keeps its handler under its name, so the host (a test or
// example playing the Dart side) can send it MethodCalls with MethodChannel.send; invokeMethod
// prints each call to the Dart side and keeps it in INVOKED.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
