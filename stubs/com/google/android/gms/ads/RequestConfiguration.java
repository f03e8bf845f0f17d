// Stand-in for the Google Mobile Ads SDK, which is not available here: a plain working
// replacement. A load fills unless the ad unit id is empty, which answers no fill
// (AdRequest.ERROR_CODE_NO_FILL); callbacks arrive later on the main looper.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final List<String> testDeviceIds;
    private final int tagForChildDirectedTreatment;

    private RequestConfiguration(Builder builder) {
        testDeviceIds = builder.testDeviceIds;
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
    }

    public Builder toBuilder() {
        return new Builder().setTestDeviceIds(testDeviceIds).setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();
        private int tagForChildDirectedTreatment = -1;

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
