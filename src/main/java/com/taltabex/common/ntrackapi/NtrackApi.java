/*
 * Builds and sends promo-code activation requests over HTTP. VerifyPurchase fills a Request with
 * the server URL and the action, promo code, email and app id parameters. The URL comes from a
 * system property, with a fixed fallback. The caller then sets a Listener and calls Start, which
 * joins the parameters into a query string and runs the asynchronous fetch. When the fetch ends
 * with a non-null result, the listener gets the email and promo code that were sent along with the
 * raw response text.
 */
package com.taltabex.common.ntrackapi;

import com.taltabex.common.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NtrackApi {
	final public static String REDEEM_PUB_KEY =
		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxwOallniV0iWOAAIf8TG" +
		"qqbxAT6+WSFKh68GsOhGn5/bsQg81Tky0qQvDIJA/7dBjJRo0SM7W71YX8N/3AeJ" +
		"RzuhHjBPGy6YFn2KkVeCW+HW5K/Pbi61oVTU+698ly7y0pNCxJ00tHADVBM2QHJv" +
		"bQGybtGzVs+NtVPpyJ5jwrBkpItMEOPY8MPd0ht2Iu8w1UkF69gkByhn6b8x+d4P" +
		"jgHa4LjMlixRmYoHkjJF9hzPGuYM8qrHhGNDk+6+qe3y6eoM+CxYnVh5XyDTLs66" +
		"xzn8JWZvQrl+BpuCds1G2FN3IfSkyokFjRprsN607FoBYRxPKWJircVI+PIEMXt4" +
		"BQIDAQAB";

	// The address of the promo-code service can be set in this system property (a test points it
	// at this machine).
	public static final String SERVER_PROPERTY = "promo.server";

	/**
	 * Sent as the appid parameter on every request built by VerifyPurchase.
	 */
	private static String APP_ID =
			"com.taltabex.studio.demo";


	/**
	 * Setters return this so calls can be chained, as VerifyPurchase does. Parameters live in a
	 * HashMap, so a repeated name keeps only its last value and the order of pairs in the query is
	 * not fixed.
	 */
	public static class Request extends HttpRequest.AsyncString {
		protected String url;
		/**
		 * Starts as a Listener whose methods do nothing, so OnTaskExecuted can call it without a
		 * null check.
		 */
		protected Listener listener = new Listener();
		protected Map<String, String> parameters = new HashMap<String, String>();

		private boolean CheckIfCancelled(String result) {
			return result == null;
		}

		public Request AddParameter(String name, String value) {
			parameters.put(name, value);
			return this;
		}

		/**
		 * Email and promo code are read back from the parameter map, so the listener sees exactly
		 * what was sent; either is null if it was never added.
		 */
		protected void OnTaskExecuted(String result) {
			listener.OnResponseReceived(parameters.get("email"), parameters.get("promocode"), result);
		}

		public Request SetListener(Listener listener)  {
			// A null argument is replaced by a do-nothing Listener, which keeps the field
			// non-null.
			this.listener = listener != null ? listener : new Listener();
			return this;
		}

		public Request SetUrl(String url) {
			this.url = url;
			return this;
		}

		// Query values are percent-encoded so characters like '&' or '+' reach the server intact
		private static String EncodeValue(String value) {
			if (value == null) return null;
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		/**
		 * Assembles url?name=value&name=value, encoding values only; names are appended as given.
		 * For example, action=activate and email=a+b@x give ?action=activate&email=a%2Bb%40x,
		 * though the pair order may differ. It always returns true, and the answer arrives later
		 * through onPostExecute. With no parameters the URL ends in a bare '?'.
		 */
		public boolean Start() {
			StringBuilder uri = new StringBuilder();
			uri.append(url).append("?");

			// amp starts empty so the first pair has no separator and each later pair is preceded
			// by '&'.
			String amp = "";
			for(Map.Entry<String, String> entry : parameters.entrySet()) {
				uri.append(amp)
						.append(entry.getKey())
						.append("=")
						.append(EncodeValue(entry.getValue()));
				amp = "&";
			}

			this.execute(uri.toString());
			return true;
		}

		// Internal

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled(String s) {
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result counts as cancelled or failed, and the listener is not called.
			if (CheckIfCancelled(result)) return;
			OnTaskExecuted(result);
		}
	}

	public static class Response {
		String raw;

		void FromString(String raw) {
		}
	}

	/**
	 * Callers override these methods. OnResponseReceived receives the sent email and promo code
	 * followed by the raw body.
	 */
	public static class Listener {
		public void OnResponseReceived(String email, String productId, String data) {
		}

		public void OnRequestCancelled(String req) {
		}
	}

	/**
	 * The constructor is private, so instances come only from here.
	 */
	public static NtrackApi Create() {
		return new NtrackApi();
	}
	private NtrackApi()
	{
	}

	/**
	 * Only builds the request; nothing is sent until the caller calls Start on it.
	 */
	public Request VerifyPurchase(String email, String code) {
		Request req = new Request();
		req.SetUrl(System.getProperty(SERVER_PROPERTY, "https://api.example") + "/promo_activate.php")
			.AddParameter("action", "activate")
			.AddParameter("promocode", code)
			.AddParameter("email", email)
			.AddParameter("appid", APP_ID)
		;
		return req;
	}

}
