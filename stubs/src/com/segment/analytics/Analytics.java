// Stand-in for the Segment analytics client (com.segment.analytics.Analytics): no analytics
// service here; the singleton is built and kept, and sends nothing.
package com.segment.analytics;

import android.content.Context;

public class Analytics {

    private static Analytics singleton;

    public enum LogLevel {
        NONE
    }

    public static synchronized void setSingletonInstance(Analytics analytics) {
        singleton = analytics;
    }

    public static class Builder {

        public Builder(Context context, String writeKey) {
        }

        public Builder trackApplicationLifecycleEvents() {
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            return this;
        }

        public Analytics build() {
            return new Analytics();
        }
    }
}
