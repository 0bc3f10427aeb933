/*
 * Keeps at most one analytics session, held in a static instance. The session is a JSON record
 * that collects timestamped events, and the whole record is saved through TrackingSender after
 * every event. startSession must run first; until then recordEvent, logEvent and logError only log
 * an error. Both startSession and stopSession post up to ten stored session records to the
 * tracking server. After a 200 reply, the posted ones other than the still-running session are
 * removed from storage.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionLogger
{
  /**
   * The live session, or null when none is started. startSession and stopSession set it back to
   * null on failure, so a later start can retry.
   */
  private static SessionLogger instance = null;
  private String ipAddress;
  /**
   * This same JSONArray is stored under "event" in sessionInfo, so events appended here appear in
   * the saved and posted session record.
   */
  private JSONArray eventList;
  /**
   * The full session record: device, app and user fields plus the event list. It is the payload
   * saved after each event.
   */
  private JSONObject sessionInfo;
  private String sessionId;
  /**
   * Session ids gathered by loadPendingSessions. After a successful post, all of them except the
   * current sessionId are removed from storage.
   */
  private List pendingSessionIds;
  
  public static void startSession()
  {
    if (instance == null)
    {
      AppDriverUtil.logInfo("AppDriverISLogEvent", "start session.");
      instance = new SessionLogger();
      try
      {
        // The IP is read before initSession because initSession copies it into the record's "ip"
        // field.
        instance.ipAddress = TrackingSender.getLastIp();
        instance.initSession();
        AppDriverUtil.logInfo("AppDriverISLogEvent", "lastIp: " + instance.ipAddress);
        // instance is already assigned, so recordEvent sees a live session. This first event saves
        // the new record before the pending sessions are loaded and posted.
        recordEvent("Session Start", null);
        instance.loadPendingSessions();
      }
      catch (LogException e)
      {
        // On any failure the half-built instance is dropped, so no later event goes into it and
        // startSession can be retried.
        instance = null;
        AppDriverUtil.logError("AppDriverISLogEvent", "startSession failed.");
      }
      catch (Exception e)
      {
        instance = null;
        AppDriverUtil.logError("AppDriverISLogEvent", "startSession failed.");
      }
    }
    else
    {
      AppDriverUtil.logError("AppDriverISLogEvent", "session is already started.");
    }
  }
  
  private void loadPendingSessions()
    throws LogException
  {
    List sessionIds = TrackingSender.getSessionIdList();
    int sizeOfSession = sessionIds.size();
    // at most 10 stored sessions are sent per call
    if (sizeOfSession > 10) {
      sizeOfSession = 10;
    }
    int missingCount = 0;
    List itemList = new ArrayList();
    List foundIds = new ArrayList();
    for (int i = 0; i < sizeOfSession; i++)
    {
      String storedId = (String)sessionIds.get(i);
      String data = TrackingSender.readData(storedId);
      if (data == null)
      {
        missingCount++;
      }
      else
      {
        try
        {
          JSONObject item = new JSONObject(data);
          String itemSessionId = item.getString("session_id");
          // The digest is the SHA-256 hex of the item's session id, a comma and
          // AppDriverConfig.sdkKey; for session id abc the hashed text is "abc," followed by the
          // key.
          item.put("digest", AppDriverUtil.sha256Hex(itemSessionId + "," + AppDriverConfig.sdkKey));
          itemList.add(item);
          AppDriverUtil.logInfo("AppDriverISLogEvent", "addSessionItem " + itemSessionId);
          this.pendingSessionIds.add(itemSessionId);
          foundIds.add(storedId);
        }
        catch (JSONException e)
        {
          // a stored session that does not parse is dropped (its file and its line in the list)
          AppDriverUtil.logException("AppDriverISLogEvent", "loadPendingSessions", e);
          TrackingSender.removeSessions(Collections.singletonList(storedId));
        }
      }
    }
    // When any id had no data, the list passed to updateSessionIdList is the ids found plus the
    // current sessionId. Only the first ten ids are examined: with 12 ids and one missing among
    // the first ten, it holds 9 found ids and the current id, and ids past the tenth are not in
    // it.
    if (missingCount > 0)
    {
      foundIds.add(this.sessionId);
      TrackingSender.updateSessionIdList(foundIds);
    }
    sessionIds.clear();
    postEvents(itemList);
  }
  
  private void initSession()
    throws LogException
  {
    // A fresh random UUID per session. It keys the saved record and is appended to
    // appdriver_session.list.
    this.sessionId = AppDriverUtil.randomUuid();
    try
    {
      // MODE_APPEND adds one id per line to the app-private list file. Failures here are only
      // logged, and the session still starts.
      FileOutputStream outputStream = AppDriverConfig.context.openFileOutput("appdriver_session.list", 
        Context.MODE_APPEND);
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
      writer.append(this.sessionId + "\n");
      writer.close();
      outputStream.close();
    }
    catch (NullPointerException e)
    {
      AppDriverUtil.logException("LogEventFileUtils", "appendSessionId", e);
    }
    catch (UnsupportedEncodingException e)
    {
      AppDriverUtil.logException("LogEventFileUtils", "appendSessionId", e);
    }
    catch (FileNotFoundException e)
    {
      AppDriverUtil.logException("LogEventFileUtils", "appendSessionId", e);
    }
    catch (IOException e)
    {
      AppDriverUtil.logException("LogEventFileUtils", "appendSessionId", e);
    }
    this.eventList = new JSONArray();
    this.sessionInfo = new JSONObject();
    try
    {
      this.sessionInfo.put("session_id", this.sessionId);
      this.sessionInfo.put("SITE_ID".toLowerCase(), AppDriverConfig.appId);
      this.sessionInfo.put("user", AppDriverConfig.userId);
      this.sessionInfo.put("model", Build.MODEL);
      this.sessionInfo.put("system", Build.VERSION.RELEASE);
      this.sessionInfo.put("ip", this.ipAddress);
      this.sessionInfo.put("version", "3.2");
      this.sessionInfo.put("sdk", "4.6.4");
      this.sessionInfo.put("app", AppDriverConfig.appVersion);
      this.sessionInfo.put("locale", Locale.getDefault().toString());
      // put keeps this very JSONArray rather than a copy, and recordEvent depends on that when it
      // saves sessionInfo after adding an event.
      this.sessionInfo.put("event", this.eventList);
      // The "privileged" key is present only on rooted devices; otherwise it is absent rather than
      // set to "0".
      if (AppDriverConfig.deviceRooted) {
        this.sessionInfo.put("privileged", "1");
      }
    }
    catch (JSONException e)
    {
      throw new LogException(e);
    }
  }
  
  /**
   * Records an "Error" event carrying the id, the message, the throwable's toString as name and
   * its message as reason. e must not be null, since toString is called on it.
   */
  public static void logError(String id, String msg, Throwable e)
  {
    if (instance != null)
    {
      Map hashMap = new HashMap();
      hashMap.put("errID", id);
      hashMap.put("message", msg);
      hashMap.put("name", e.toString());
      hashMap.put("reason", e.getMessage());
      recordEvent("Error", hashMap);
      AppDriverUtil.logException("AppDriverISLogEvent", "logError", e);
    }
    else
    {
      AppDriverUtil.logError("AppDriverISLogEvent", "The session is not yet started.");
    }
  }
  
  public static void logEvent(String event)
  {
    recordEvent(event, null);
  }
  
  public static void stopSession()
  {
    if (instance != null)
    {
      // The stop event is recorded and saved while sessionId and eventList are still set, because
      // recordEvent uses both.
      recordEvent("Session Stop", null);
      try
      {
        // Reads every key back from sessionInfo. A JSONException here becomes a LogException,
        // which ends the stop with the instance dropped.
        JSONArray names = instance.sessionInfo.names();
        for (int i = 0; i < names.length(); i++) {
          try
          {
            String name = (String)names.get(i);
            instance.sessionInfo.get(name);
          }
          catch (JSONException e)
          {
            throw new LogException(e);
          }
        }
        // Clearing sessionId first means postEvents marks no item as incompleted and
        // trackingSendData keeps no id back from removal. If the just-ended session is among those
        // loaded, it is sent as complete and removed after a 200 reply like the others.
        instance.sessionId = null;
        instance.eventList = null;
        instance.ipAddress = null;
        // Emptied so that only ids from this final load are removed after the post.
        instance.pendingSessionIds.clear();
        instance.loadPendingSessions();
        instance = null;
      }
      catch (LogException e)
      {
        instance = null;
        AppDriverUtil.logException("AppDriverISLogEvent", "stopSession", e);
      }
    }
    else
    {
      AppDriverUtil.logError("AppDriverISLogEvent", "session is not yet started.");
    }
  }
  
  /**
   * Adds an event with its time and, if a map is given, the map as an "info" object. It then saves
   * the whole session record under sessionId, so storage holds every event recorded so far.
   */
  public static void recordEvent(String eventName, Map hashMap)
  {
    if (instance != null)
    {
      try
      {
        SessionLogger logger = instance;
        Date now = new Date();
        // The pattern gives date, time and a numeric zone offset such as +0900.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(now);
        JSONObject eventObject = new JSONObject();
        try
        {
          eventObject.put("event", eventName);
          eventObject.put("timestamp", timestamp);
          AppDriverUtil.logInfo("AppDriverISLogEvent", "event: " + eventName);
          AppDriverUtil.logInfo("AppDriverISLogEvent", "timestamp: " + timestamp);
          if (hashMap != null)
          {
            JSONObject info = new JSONObject(hashMap);
            eventObject.put("info", info);
          }
          logger.eventList.put(eventObject);
          AppDriverUtil.logInfo("AppDriverISLogEvent", "eventListNow: " + logger.eventList);
          TrackingSender.saveData(logger.sessionInfo, logger.sessionId);
        }
        catch (JSONException e)
        {
          throw new LogException(e);
        }
      }
      catch (LogException e)
      {
        AppDriverUtil.logException("AppDriverISLogEvent", "The session is not yet started.", e);
      }
    }
    else
    {
      AppDriverUtil.logError("AppDriverISLogEvent", "The session is not yet started.");
    }
  }
  
  /**
   * Sends each item as its own "data" form field in one POST to the server URL followed by "r?".
   * The item for the running session gets is_incompleted "1". A list with no items still posts,
   * with no fields. The list is cleared once the send returns or fails with a LogException.
   */
  private void postEvents(List items)
  {
    StringBuilder urlBuilder = new StringBuilder(AppDriverUtil.getServerUrl());
    urlBuilder.append("r");
    urlBuilder.append("?");
    ArrayList params = new ArrayList();
    Iterator iterator = items.iterator();
    while (iterator.hasNext())
    {
      JSONObject item = (JSONObject)iterator.next();
      try
      {
        String itemSessionId = item.getString("session_id");
        if ((this.sessionId != null) && (this.sessionId.equals(itemSessionId))) {
          item.put("is_incompleted", "1");
        }
      }
      catch (JSONException e)
      {
        AppDriverUtil.logException("AppDriverISLogEvent", "doInBackground", e);
      }
      AppDriverUtil.logInfo("AppDriverISLogEvent", "send data: " + item.toString());
      params.add(new BasicNameValuePair("data", item.toString()));
    }
    AppDriverUtil.logInfo("AppDriverISLogEvent", "postData: " + urlBuilder.toString());
    try
    {
      trackingSendData(urlBuilder.toString(), params);
    }
    catch (LogException e)
    {
      AppDriverUtil.logException("AppDriverISLogEvent", "doInBackground", e);
    }
    items.clear();
  }
  
  private void trackingSendData(String url, List params)
    throws LogException
  {
    // Only a null trackingEnabled skips the upload, and with no send nothing is removed from
    // storage.
    if (AppDriverConfig.trackingEnabled == null) {
      return;
    }
    HttpClient client = new DefaultHttpClient();
    HttpParams httpParams = client.getParams();
    // Sets ten-second limits both for connecting and for waiting on data.
    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
    HttpConnectionParams.setSoTimeout(httpParams, 10000);
    HttpPost post = new HttpPost(url);
    try
    {
      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new LogException(e);
    }
    try
    {
      HttpResponse response = client.execute(post);
      int statusCode = response.getStatusLine().getStatusCode();
      AppDriverUtil.logInfo("AppDriverISLogEvent", "send status: " + statusCode);
      // On a non-200 status nothing is removed, so those sessions are loaded and sent again next
      // time.
      if (statusCode != 200)
      {
        AppDriverUtil.logError("AppDriverISLogEvent", "send data failed.");
      }
      else
      {
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        AppDriverUtil.logInfo("AppDriverISLogEvent", "send data succeed. response: " + body);
        // The reply body is passed to saveCurrentIp together with sessionInfo, and a JSONException
        // from it becomes a LogException.
        TrackingSender.saveCurrentIp(body, this.sessionInfo);
        AppDriverUtil.logInfo("AppDriverISLogEvent", "sidSendList size is " + this.pendingSessionIds.size());
        // The running session stays in storage because it can still receive events; every other
        // loaded id is removed.
        if (this.sessionId != null) {
          this.pendingSessionIds.remove(this.sessionId);
        }
        TrackingSender.removeSessions(this.pendingSessionIds);
      }
    }
    catch (ClientProtocolException e)
    {
      throw new LogException(e);
    }
    catch (IOException e)
    {
      throw new LogException(e);
    }
    catch (JSONException e)
    {
      throw new LogException(e);
    }
    finally
    {
      // Shuts down the connection manager of this one-off client after each send, whether it
      // succeeded or failed.
      client.getConnectionManager().shutdown();
    }
  }
  
  private SessionLogger()
  {
    // pendingSessionIds has to exist before startSession calls loadPendingSessions.
    this.pendingSessionIds = new ArrayList();
  }
}
