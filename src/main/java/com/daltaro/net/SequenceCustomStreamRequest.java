/*
 * Fetches a page of sequences from a caller-supplied stream URL, filling in its page number and
 * page size through UrlParser and keeping the full URL to send.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;

class SequenceCustomStreamRequest extends SequenceGetRequest
{
   public SequenceCustomStreamRequest(String baseUrl, int pageNum)
   {
      mUrl = new UrlParser(baseUrl)
            .pageNum(pageNum)
            .itemsPerPage(Config.ITEMS_PER_PAGE)
            .parse();

      setRequestUri(Uri.parse(mUrl).getPath());
   }

   private String mUrl;

   @Override
   protected String prepareUrlString()
   {
      return mUrl;
   }
}
