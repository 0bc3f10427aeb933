// Stand-in for InMobi Analytics' IMAnalyticsActionPrivate: the fields parsed from an action answer.
package com.inmobi.analytics.container;

/**
 * Each getter and setter here also logs the value it reads or writes under the tag Stub.
 */
public class IMAnalyticsActionPrivate {
    private String actionType;
    private String bannerWidth;
    private String bannerHeight;
    private String cdataBlock;
    private String gsUrl;
    private String gfUrl;
    private String iUrl;
    private String cUrl;
    private String networkId;

    public String getActionType() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getActionType " + actionType);
        return actionType;
    }

    public void setActionType(String actionType) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setActionType " + actionType);
        this.actionType = actionType;
    }

    public String getBannerWidth() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getBannerWidth " + bannerWidth);
        return bannerWidth;
    }

    public void setBannerWidth(String bannerWidth) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setBannerWidth " + bannerWidth);
        this.bannerWidth = bannerWidth;
    }

    public String getBannerHeight() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getBannerHeight " + bannerHeight);
        return bannerHeight;
    }

    public void setBannerHeight(String bannerHeight) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setBannerHeight " + bannerHeight);
        this.bannerHeight = bannerHeight;
    }

    public String getCdataBlock() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getCdataBlock " + cdataBlock);
        return cdataBlock;
    }

    public void setCdataBlock(String cdataBlock) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setCdataBlock " + cdataBlock);
        this.cdataBlock = cdataBlock;
    }

    public String getGsUrl() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getGsUrl " + gsUrl);
        return gsUrl;
    }

    public void setGsUrl(String gsUrl) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setGsUrl " + gsUrl);
        this.gsUrl = gsUrl;
    }

    public String getGfUrl() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getGfUrl " + gfUrl);
        return gfUrl;
    }

    public void setGfUrl(String gfUrl) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setGfUrl " + gfUrl);
        this.gfUrl = gfUrl;
    }

    public String getIUrl() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getIUrl " + iUrl);
        return iUrl;
    }

    public void setIUrl(String iUrl) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setIUrl " + iUrl);
        this.iUrl = iUrl;
    }

    public String getCUrl() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getCUrl " + cUrl);
        return cUrl;
    }

    public void setCUrl(String cUrl) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setCUrl " + cUrl);
        this.cUrl = cUrl;
    }

    public String getNetworkId() {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.getNetworkId " + networkId);
        return networkId;
    }

    public void setNetworkId(String networkId) {
        android.util.Log.d("Stub", "IMAnalyticsActionPrivate.setNetworkId " + networkId);
        this.networkId = networkId;
    }
}
