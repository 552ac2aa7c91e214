// Stand-in for TalkingData analytics (not the real SDK): records events in memory and logs them.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TCAgent {
    // "name" or "name|label", in call order
    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + "|" + label);
    }

    private static void record(String event) {
        events.add(event);
        Log.i("TCAgent", event);
    }
}
