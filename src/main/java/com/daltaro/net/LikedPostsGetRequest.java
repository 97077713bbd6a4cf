/*
 * Fetches one page of liked sequences as a StreamWithMarquee, then keeps only the entries that
 * VictoriousHelper.filterValidSequences passes, in both the content and marquee lists.
 */
package com.daltaro.net;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.StreamWithMarquee;

class LikedPostsGetRequest extends ApiRequest<StreamWithMarquee> {
	private final static String URI = "/api/sequence/detail_list_by_liked/";

	LikedPostsGetRequest(int page) {
		super(StreamWithMarquee.class);
		// The page number is appended directly, so page 3 gives
		// "/api/sequence/detail_list_by_liked/3".
		setRequestUri(URI + page);
	}

	@Override
	protected StreamWithMarquee processData(String data) {
		StreamWithMarquee likedSequences = super.processData(data);
		likedSequences.setContent(VictoriousHelper.filterValidSequences(likedSequences.getContent()));
		likedSequences.setMarquee(VictoriousHelper.filterValidSequences(likedSequences.getMarquee()));
		return likedSequences;
	}

}
