// Stand-in for the analytics SDK's Tracker, which no registry serves: it keeps every hit it is
// sent, with the screen name set at that time, and sends nothing over the network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("screen", screenName);
        hits.add(kept);
    }
}
