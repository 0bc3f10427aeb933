// Stand-in for InMobi Analytics' public action type: here only its error codes.
package com.inmobi.analytics.actions;

public class IMAnalyticsAction {
    public enum IMErrorCode {
        NO_FILL, NETWORK_ERROR
    }
}
