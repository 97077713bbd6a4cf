/*
 * Fetches a page of trending GIF images, building the path with Uri.Builder from the offset and
 * the default limit.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;
import com.daltaro.model.GifImage;
import com.evlalio.util.Utils;

import java.util.List;

class TrendingGifsRequest extends ApiRequest<List<GifImage>>
{
   private static final String URI = "/api/image/trending_gifs/";

   public TrendingGifsRequest(int offset)
   {
      super(GifImage.class);

      Uri.Builder uri = Uri.parse(URI).buildUpon();
      // appendPath adds each value as its own encoded segment; e.g. offset 20 with a limit of 10
      // gives "/api/image/trending_gifs/20/10".
      uri.appendPath(Utils.toString(offset));
      uri.appendPath(Utils.toString(Config.DEFAULT_LIMIT));

      setRequestUri(uri.toString());
   }
}
