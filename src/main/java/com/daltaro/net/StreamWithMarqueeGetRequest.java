/*
 * Loads a stream page together with its marquee from a server-supplied URL template. Each static
 * factory fills a different set of values into the base URL through UrlParser, then hands the
 * finished URL to the private constructor, which stores it and sets the request URI to its path
 * alone. prepareUrlString later sends the stored full URL, and processData runs both parsed lists
 * through VictoriousHelper.filterValidSequences.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.StreamWithMarquee;

class StreamWithMarqueeGetRequest extends ApiRequest<StreamWithMarquee>
{
   private String mUrl;

   private StreamWithMarqueeGetRequest(String url)
   {
      super(StreamWithMarquee.class);

      mUrl = url;
      // Only the path becomes the request URI; the query part is kept only in mUrl, which is what
      // prepareUrlString returns.
      setRequestUri(Uri.parse(mUrl).getPath());
   }

   public static StreamWithMarqueeGetRequest createStreamWithMarqueeRequest(String baseUrl, int offset)
   {
      String url = new UrlParser(baseUrl)
            .pageNum(offset)
            .itemsPerPage(Config.ITEMS_PER_PAGE)
            .parse();

      return new StreamWithMarqueeGetRequest(url);
   }

   public static StreamWithMarqueeGetRequest createHashtagStreamWithMarqueeRequest(String baseUrl, int offset, String ...hashtags)
   {
      // remove all spaces from hashtag
      String [] newHashtags = new String [hashtags.length];
      for(int i = 0; i < hashtags.length; i++)
         newHashtags[i] = hashtags[i].replaceAll("\\s+", "");

      // The joined hashtags, the page offset and the page size all go into the same base URL.
      String url = new UrlParser(baseUrl)
            .hashtag(VictoriousHelper.joinCommaSeparated(newHashtags))
            .pageNum(offset)
            .itemsPerPage(Config.ITEMS_PER_PAGE)
            .parse();

      return new StreamWithMarqueeGetRequest(url);
   }

   public static StreamWithMarqueeGetRequest createSequenceStreamWithMarqueeRequest(String baseUrl, String sequenceId, int offset)
   {
      String url = new UrlParser(baseUrl)
            .sequenceId(sequenceId)
            .pageNum(offset)
            .itemsPerPage(Config.ITEMS_PER_PAGE)
            .parse();

      return new StreamWithMarqueeGetRequest(url);
   }

   @Override
   protected String prepareUrlString()
   {
      return mUrl;
   }

   @Override
   protected StreamWithMarquee processData(String jResultStr)
   {
      StreamWithMarquee res = super.processData(jResultStr);
      // After parsing, both the content and the marquee are passed through filterValidSequences, and
      // the result replaces each one.
      res.setContent(VictoriousHelper.filterValidSequences(res.getContent()));
      res.setMarquee(VictoriousHelper.filterValidSequences(res.getMarquee()));

      return res;
   }
}
