package com.inmobi.analytics.net;

import java.util.ArrayList;

/*
Utility class to wrap, the payload event retrieved from the
database with the payload-event, populated with the metrics.
 */
public class AnalyticsPayload {
    private ArrayList<Long> tableIdList;
    private String onlyEvent;
    private String completePayload;

    public AnalyticsPayload(String onlyEvent, ArrayList<Long> tableIdList) {
        this.onlyEvent = onlyEvent;
        this.tableIdList = tableIdList;
    }

    public String getOnlyEvent() {
        return onlyEvent;
    }

    public ArrayList<Long> getTableIdList() {
        return tableIdList;
    }

    public String getCompletePayload() {
        return completePayload;
    }

    public void setCompletePayload(String completePayload) {
        this.completePayload = completePayload;
    }
}
