// Stand-in for Google Play services tasks (Play services are not available here): a task that is
// already complete; listeners are called on the main looper.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
