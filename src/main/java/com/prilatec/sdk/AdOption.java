/*
 * Holds the per-ad switches the core banner hands to its adapters. The defaults are not
 * child-directed, not muted, not direct, portrait orientation and an empty user id.
 */
package com.prilatec.sdk;

/**
 * Per-ad options handed to the adapters. Orientation is 1 for portrait and 2 for landscape.
 */
public class AdOption {
    private boolean childDirected = false;
    private boolean mute = false;
    private boolean direct = false;
    private int orientation = 1;
    private String userId = "";

    public boolean isChildDirected() { return childDirected; }
    public void setChildDirected(boolean childDirected) { this.childDirected = childDirected; }
    public boolean isMute() { return mute; }
    public void setMute(boolean mute) { this.mute = mute; }
    public boolean isDirect() { return direct; }
    public void setDirect(boolean direct) { this.direct = direct; }
    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public String getUserId() { return userId; }
    /**
     * Null becomes an empty string, so getUserId never returns null.
     */
    public void setUserId(String userId) { this.userId = userId == null ? "" : userId; }

    /**
     * Puts back the same values the field initializers give, so a reset object matches a new one.
     */
    public void reset() {
        childDirected = false;
        mute = false;
        direct = false;
        orientation = 1;
        userId = "";
    }
}
