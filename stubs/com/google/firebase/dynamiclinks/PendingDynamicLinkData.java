// Stand-in for Firebase Dynamic Links (a Google service, not available here). getDynamicLink
// answers from the launch intent: the link it carries (the "link" parameter of a long dynamic
// link, else the intent data itself), or null when it carries none. A built link is a long
// dynamic link made from its parts: <domain prefix>/?link=<link>&apn=<package>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
