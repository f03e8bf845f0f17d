// Stand-in for the Fyber offerwall SDK (an ad service, not available here). Fyber starts with an
// app id and security token; once started an offerwall is available, and a request answers with
// the intent that opens it, else with an error. Answers arrive later on the main looper.
package com.fyber.requesters;

public class RequestError {
    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
