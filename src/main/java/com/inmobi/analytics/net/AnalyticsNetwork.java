/*
 * Requests an analytics action from the server. requestAction starts a background thread that
 * builds a query string of app, slot, device and locale data and posts it to the action URL held
 * by the shared ping queue. It then hands the HTTP connection to readActionResponse, which buffers
 * the response body and passes it to parseActionXml to fill an IMAnalyticsActionPrivate from the
 * XML elements. The caller gets the action or an error code only through the callback, and that
 * callback runs on the background thread. The activity given at construction supplies the
 * application context and the display data used for orientation.
 */
package com.inmobi.analytics.net;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.inmobi.analytics.actions.IMAnalyticsAction;
import com.inmobi.analytics.actions.IMAnalyticsCallback;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;
import com.inmobi.commons.uid.UID;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
A utility class to request and retrieve the action.
Request gets sent as a HTTP POST, and the response observed
is an XML.
 */
public class AnalyticsNetwork {
    /*
    Activity Ref
     */
    private Activity activity;
    /*
    Android app context.
     */
    private Context context;
    /*
    Used for generating the unique key for the UID map.
     */
    private Random random = new Random();

    /*
    Constructor- initialize the activity reference, and
    application context.
     */
    public AnalyticsNetwork(Activity activity) {
        this.activity = activity;
        // The application context is used by the query string helpers, while the activity itself
        // is kept for window and resource lookups in getOrientation.
        context = activity.getApplicationContext();
    }

    /*
    The main method which processes the action request on a background thread
    and reports the result through the callback.
     */
    public void requestAction(
            final AnalyticsNetworkCommon.HttpRequestCallback callback,
            final String appId, final String slotId,
            final Map<String, IMAnalyticsCallback> callbacks) {
        // Each call starts its own thread and creates its own AnalyticsNetworkCommon and
        // connection, so the callback is invoked off the calling thread.
        Thread actionRequestThread = new Thread() {
            @Override
            public void run() {
                IMAnalyticsActionPrivate action;
                try {
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Action URL: " + AnalyticsPingQueue.getInstance().getActionUrl());
                    String url = buildQueryString(context, appId, slotId,
                            callbacks);
                    Log.debug("InMobiAnalyticsSDK_3.8.1", url);
                    AnalyticsNetworkCommon common = new AnalyticsNetworkCommon();
                    HttpURLConnection connection = common
                            .setupConnection(AnalyticsPingQueue.getInstance().getActionUrl());
                    common.postData(connection, url);
                    action = readActionResponse(common, connection);
                    // Status 0 carries the parsed action, while the failure paths below use status
                    // 1 with an error code instead.
                    callback.notifyResult(0, action);
                } catch (Exception e) {
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Exception Retriving Action");
                    // The NO_FILL message comes from parseActionXml when the response holds no
                    // action element; any other failure, such as a non-200 status or an I/O or XML
                    // error, is reported as NETWORK_ERROR.
                    if (e != null && "NO_FILL".equals(e.getMessage())) {
                        callback.notifyResult(1,
                                IMAnalyticsAction.IMErrorCode.NO_FILL);
                    } else {
                        callback.notifyResult(1,
                                IMAnalyticsAction.IMErrorCode.NETWORK_ERROR);
                    }
                }
            }
        };
        actionRequestThread.start();
    }

    /*
    This method parses the action-response, and returns
    the PrivateAction, based on the returned action.
     */
    private IMAnalyticsActionPrivate readActionResponse(
            AnalyticsNetworkCommon common, HttpURLConnection connection)
            throws Exception {
        IMAnalyticsActionPrivate action = null;
        Log.debug("InMobiAnalyticsSDK_3.8.1", "Http Status Code: " + connection.getResponseCode());
        // Only HTTP 200 responses are read; other codes disconnect and throw, which requestAction
        // turns into NETWORK_ERROR.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(),
                        "UTF-8"));
                // The whole body is buffered into one string, with a newline after each line, so
                // it can be logged before parsing.
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }
                String xmlResponse = total.toString();
                Log.debug("InMobiAnalyticsSDK_3.8.1", "Action Response: "
                        + xmlResponse);
                // The buffered text is wrapped in a fresh reader because the connection stream has
                // already been consumed by the loop above.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                new ByteArrayInputStream(xmlResponse.getBytes()),
                                "UTF-8"));
                action = parseActionXml(in);
            } finally {
                connection.disconnect();
                common.closeResource(r);
            }
        } else {
            android.util.Log.v("InMobiAnalyticsSDK_3.8.1",
                    "Invalid Request. ");
            connection.disconnect();
            throw new Exception("Server did not return 200");
        }
        return action;
    }

    /*
    This method does the actual parsing of the action-response
     */
    private IMAnalyticsActionPrivate parseActionXml(BufferedReader in)
            throws Exception {
        IMAnalyticsActionPrivate action = null;
        String txt = null;
        String parameterType = null;
        // Records whether any action element was seen; without one the response counts as no fill.
        boolean isAction = false;
        Log.debug("InMobiAnalyticsSDK_3.8.1", "Doing XML parsing");
        action = new IMAnalyticsActionPrivate();

        XmlPullParser xpp;
        int eventType;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        xpp = factory.newPullParser();

        xpp.setInput(in);

        eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // txt holds the name of the most recently opened element, and TEXT events below
                // are matched against it.
                txt = xpp.getName();
                if (txt != null
                        && txt
                        .equalsIgnoreCase("action")) {
                    action.setActionType(xpp.getAttributeValue(null,
                            "type"));
                    isAction = true;
                }
                if (txt != null && txt.equalsIgnoreCase("param")) {
                    // The key attribute is remembered so that the text of a param element is
                    // stored only when its key is nwid, compared case-insensitively.
                    parameterType = xpp.getAttributeValue(null,
                            "key");
                }

                if (txt != null && txt.equalsIgnoreCase("slot")) {
                    action.setBannerWidth(xpp.getAttributeValue(null,
                            "w"));
                    action.setBannerHeight(xpp.getAttributeValue(null,
                            "h"
                    ));
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // Clearing txt on any closing tag stops whitespace or text that follows an element
                // from being assigned to that element.
                txt = null;
            } else if (eventType == XmlPullParser.CDSECT) {
                // CDATA text is stored regardless of which element contains it.
                action.setCdataBlock(xpp.getText());
            } else if (eventType == XmlPullParser.TEXT) {
                // Element names are matched case-insensitively, so GS and gs both set the gs URL.
                if (txt != null && txt.equalsIgnoreCase("gs")) {
                    action.setGsUrl(xpp.getText());
                } else if (txt != null && txt.equalsIgnoreCase("gf")) {
                    action.setGfUrl(xpp.getText());
                } else if (txt != null && txt.equalsIgnoreCase("i")) {
                    action.setIUrl(xpp.getText());
                } else if (txt != null && txt.equalsIgnoreCase("c")) {
                    action.setCUrl(xpp.getText());
                } else if (txt != null
                        && txt.equalsIgnoreCase("param")
                        && parameterType
                        .equalsIgnoreCase("nwid")) {
                    action.setNetworkId(xpp.getText());
                }
            }
            // nextToken is used rather than next so that CDATA sections arrive as separate CDSECT
            // events instead of being merged into TEXT.
            eventType = xpp.nextToken();
        }

        // A response that parses but has no action element is treated as no fill; the message must
        // match the string checked in requestAction.
        if (!isAction) {
            throw new Exception("NO_FILL");
        }

        return action;
    }

    /*
    This method build the query-string to be posted to action server.

    @param context: Android Context
    @param appId: The app-id which is set by the user
    @param slotId: The Slot Id for the creative
    @param callbacks: Property set
     */
    private String buildQueryString(final Context context,
                                    final String appId,
                                    final String slotId,
                                    final Map<String, IMAnalyticsCallback> callbacks) {

        StringBuilder buffer = new StringBuilder();

        // Parameters are joined as name=value pairs separated by ampersands; of the values, only
        // the uid map is URL-encoded here.
        buffer.append("app_id=");
        buffer.append(appId);
        // uid and av are appended only when the utility returns a non-null value, so either may be
        // absent from the request.
        if (AnalyticsUtils.getUDID(context) != null) {
            buffer.append("&uid=");
            buffer.append(AnalyticsUtils.getUDID(context));
        }

        buffer.append("&u-id-key=");
        // A new random integer key is generated for each request, and the same value is both sent
        // as u-id-key and passed to getUidMap.
        String key = Integer.toString(random.nextInt());
        buffer.append(key);

        // The SDK utilities are initialized with the context before the UID map is requested from
        // UID.commons.
        InternalSDKUtil.initialize(context);
        String uidMap = UID.commons.getUidMap(null, null, 0, key);
        if (uidMap != null) {
            buffer.append("&u-id-map=");
            buffer.append(AnalyticsNetworkCommon.getURLEncoded(uidMap));
        }

        buffer.append("&u-key-ver=");
        buffer.append("1");

        buffer.append("&slot_id=");
        buffer.append(slotId);
        buffer.append("&do=");
        // do carries the 1 or 0 produced by getOrientation.
        buffer.append(getOrientation());

        if (AnalyticsUtils.getAppVersion(context) != null) {
            buffer.append("&av=");
            buffer.append(AnalyticsUtils.getAppVersion(context));
        }

        buffer.append("&sv=");
        buffer.append("3.8.1");

        buffer.append("&sw=");
        buffer.append(AnalyticsUtils.getScreenWidth(context));
        buffer.append("&sh=");
        buffer.append(AnalyticsUtils.getScreenHeight(context));
        buffer.append("&sd=");
        buffer.append(AnalyticsUtils.getDeviceDensity(context));

        buffer.append("&sa=");
        // sa lists the callback map keys separated by commas, or is empty when there are none.
        buffer.append(joinKeys(callbacks));

        buffer.append("&locale=");
        buffer.append(Locale.getDefault().toString());
        return buffer.toString();
    }

    /*
    Utility method, to get the device orientation.
     */
    private String getOrientation() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = InternalSDKUtil.getDisplayRotation(windowManager.getDefaultDisplay());
        boolean tablet = AnalyticsNetwork.getWhetherTablet(rotation, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        // When the natural orientation is landscape, the rotation is shifted by a quarter turn so
        // it is measured against portrait; for example, a tablet held landscape at ROTATION_0
        // becomes ROTATION_90 and yields 0, while ROTATION_270 wraps back to ROTATION_0 and yields
        // 1.
        if (tablet) {
            rotation++;
            if (rotation > Surface.ROTATION_270) rotation = Surface.ROTATION_0;
        }
        // 1 means the adjusted rotation is 0 or 180, so a phone held upright at ROTATION_0, with
        // width smaller than height, yields 1.
        return (rotation == Surface.ROTATION_0 ||
                rotation == Surface.ROTATION_180) ? "1" : "0";
    }

    /*
    Utility method, to join all the keys present in the map.
     */
    private String joinKeys(Map<String, IMAnalyticsCallback> callbacks) {
        StringBuilder listOfCallbacks = new StringBuilder();
        int count = 0;
        if (callbacks != null) {
            // Keys follow the map's iteration order; for keys a and b the result is a,b, and a
            // null or empty map gives an empty string.
            for (String key : callbacks.keySet()) {
                if (count != 0) {
                    listOfCallbacks.append(",");
                }
                listOfCallbacks.append(key);
                count++;
            }
        }
        if (count > 0) {
            return listOfCallbacks.toString();
        } else {
            return "";
        }
    }

    /*
    Utility method to tell whether the device is a tablet, or a phone.
     */
    public static boolean getWhetherTablet(int rotation, int width, int height) {
        // Tablet if the screen is landscape at rotation 0/180,
        // or portrait at rotation 90/270 (natural orientation is landscape)
        return width > height && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                || width < height && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
    }

}
