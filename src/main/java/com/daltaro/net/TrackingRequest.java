/*
 * Sends tracking pings to server-supplied monitoring URLs. Each static factory fills
 * event-specific values, such as session time, ids, counts or video times, into the base URL with
 * UrlParser. It then passes the result to the private constructor, which keeps the full URL for
 * prepareUrlString and sets the request URI to its path. Two nested enums give named origin and
 * account-type values.
 */
package com.daltaro.net;

import android.net.Uri;

public class TrackingRequest extends ApiRequest<Object>
{
   private String mMonitoringUrl;

   private TrackingRequest(String monitoringUrl)
   {
      super(Object.class);
      mMonitoringUrl = monitoringUrl;
      // Only the path becomes the request URI; the query values live in mMonitoringUrl, which is
      // what gets sent.
      setRequestUri(Uri.parse(mMonitoringUrl).getPath());
   }

   /*
    * Session time tracking request
    */
   public static TrackingRequest createSessionTimeRequest(String baseUrl, int sessionTime)
   {
      String url = new UrlParser(baseUrl)
            .sessionTime(sessionTime)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Stream view tracking request
    */
   public static TrackingRequest createStreamTrackingRequest(String baseUrl, String streamId)
   {
      String url = new UrlParser(baseUrl)
            .streamId(streamId)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Component view tracking request
    */
   public static TrackingRequest createComponentViewTrackingRequest(String baseUrl)
   {
      // Component views carry no extra values, so this reuses the plain ping and sends the base
      // URL with nothing filled in.
      return createPingTrackingRequest(baseUrl);
   }

   /*
    * Notification tracking request
    */
   public static TrackingRequest createNotificationTrackingRequest(String baseUrl, String notificationId)
   {
      String url = new UrlParser(baseUrl)
            .notificationId(notificationId)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Video seek ballistics tracking request
    */
   public static TrackingRequest createVideoSeekTrackingRequest(String baseUrl, int fromTime, int toTime)
   {
      // Both seek positions go into the URL; e.g. a seek from 10 to 42 fills fromTime with 10 and
      // toTime with 42.
      String url = new UrlParser(baseUrl)
            .fromTime(fromTime)
            .toTime(toTime)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Video stop ballistics tracking request
    */
   public static TrackingRequest createVideoStopTrackingRequest(String baseUrl, long loadTime, long viewTime)
   {
      String url = new UrlParser(baseUrl)
            .loadTime(loadTime)
            .viewTime(viewTime)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Image ballistic tracking request
    */
   public static TrackingRequest createImageBallisticsTrackingRequest(String baseUrl, String sequenceId, int count)
   {
      String url = new UrlParser(baseUrl)
            .sequenceId(sequenceId)
            .count(count)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Video ballistic tracking request
    */
   public static TrackingRequest createVideoBallisticsTrackingRequest(String baseUrl, String sequenceId, int count, int videoCurrentTime)
   {
      // Adds the current playback position on top of the sequence id and count that the image
      // request also sends.
      String url = new UrlParser(baseUrl)
            .sequenceId(sequenceId)
            .count(count)
            .timeCurrent(videoCurrentTime)
            .parse();
      return new TrackingRequest(url);
   }

   /*
    * Ping tracking request
    */
   public static TrackingRequest createPingTrackingRequest(String baseUrl)
   {
      // Runs the base URL through UrlParser with no values set, which is the form that
      // createComponentViewTrackingRequest shares.
      String url = new UrlParser(baseUrl).parse();
      return new TrackingRequest(url);
   }

   /**
    * Fills session time, screen type and account type into one URL; both types are passed as plain
    * strings, not as the nested enums.
    */
   public static TrackingRequest createTrackingRequestWithScreenAndAccountType(String baseUrl, int sessionTime, String screenType, String accountType)
   {
      String url = new UrlParser(baseUrl)
            .sessionTime(sessionTime)
            .screenType(screenType)
            .accountType(accountType)
            .parse();
      return new TrackingRequest(url);
   }

   @Override
   protected String prepareUrlString()
   {
      // Returns the full monitoring URL, query included, rather than joining the endpoint and the
      // URI as several other requests do.
      return mMonitoringUrl;
   }

   /**
    * Named values for where a tracked action started, with UNKNOWN as the last entry.
    */
   public static enum Origin
   {
      CREATE,
      REPOST,
      BALLISTIC,
      COMMENT,
      GIF,
      REMIX,
      VOTE,
      SETTINGS,
      FOLLOW,
      INBOX,
      COMPOSE,
      APPSTART,
      UNKNOWN
   }

   /**
    * Named account types, with UNKNOWN for any other kind.
    */
   public static enum AccountType
   {
      FACEBOOK,
      TWITTER,
      EMAIL,
      UNKNOWN
   }
}
