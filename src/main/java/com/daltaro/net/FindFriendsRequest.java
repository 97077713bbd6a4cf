/*
 * Finds users who are friends, either from a social source or by email. The first constructor
 * builds a GET path from the lowercased source name, the token and an optional secret. The second
 * POSTs SHA-256 hashes of the emails as one comma-joined emails parameter. Both parse the reply as
 * a list of User.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.adapter.FriendSearchSource;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.User;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

class FindFriendsRequest extends ApiRequest<List<User>> {
	private static final String URI = "/api/friend/find";
	private static final String URI_EMAILS = "/api/friend/find_by_email";

	private String[] emails;

	/**
	 * The path is URI, then the lowercased source name, then the access token, then the access
	 * secret when one is given.
	 */
	public FindFriendsRequest(FriendSearchSource type, String accessToken, String accessSecret) {
		super(User.class);
		Uri.Builder builder = Uri.parse(URI).buildUpon();
		builder.appendPath(type.name().toLowerCase(Locale.US));
		builder.appendPath(accessToken);
		if (!Utils.isEmpty(accessSecret)) {
			builder.appendPath(accessSecret);
		}
		setRequestUri(builder.toString());
	}

	public FindFriendsRequest(String... emails) {
		super(User.class);
		this.emails = emails;
		setRequestMethod(RequestMethod.POST);
		setRequestUri(URI_EMAILS);
	}

	@Override
	protected String getParamString() {
		// emails is null for the social-source constructor, so that request sends no body.
		if (emails != null) {
			StringBuilder builder = new StringBuilder();
			for (String email : emails) {
				String encodedEmail = toSHA256(email);
				if (encodedEmail != null) {
					// A comma goes before each hash whose email differs from the first array
					// element; emails whose hash could not be computed are skipped.
					if (!email.equals(emails[0])) {
						encodedEmail = "," + encodedEmail;
					}
					builder.append(encodedEmail);
				}
			}
			return "emails=" + builder;
		}
		return null;
	}

	public static String toSHA256(String input) {
		String sha256 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(input.getBytes("UTF-8"));
			// Gives uppercase hex zero-padded to twice the digest length: 32 bytes give the format
			// "%064X" and 64 characters, and signum 1 keeps the BigInteger non-negative.
			sha256 = String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// On failure the error is logged and null is returned.
			DebugLog.error("StreamApp", e.getLocalizedMessage(), e);
		}
		return sha256;
	}
}
