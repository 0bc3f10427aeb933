// Stand-in for the Amazon In-App Purchasing SDK's PurchaseUpdatesResponse: the player's purchases, one page.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Offset offset;

    public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset) {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts;
        this.offset = offset;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return PurchasingManager.USER_ID;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    // the stand-in answers in one page
    public boolean isMore() {
        return false;
    }

    public Offset getOffset() {
        return offset;
    }
}
