/*
 * Turns the promo-code server's JSON reply into public fields. FromString never throws on
 * malformed JSON: it sets valid to false and leaves the other fields at their defaults. raw always
 * keeps the input text. Keys missing from a parsed reply fall back to result false, errorCode 0
 * and empty strings.
 */
package com.taltabex.common.ntrackapi;

import com.taltabex.songtree.SongInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeResponse {
	public static final String PRODUCT_PRO = "10060";
	public static final String PRODUCT_STANDARD = "10059";

	public static final int ERR_CODE_USED = -102;
	public static final int ERR_INVALID_CODE = -101;
	public static final int ERR_CRYPTO = -104;

	public static final int ERR_MISSING_PARAM = -11;
	public static final int ERR_QUERY_1 = -9;
	public static final int ERR_QUERY_2 = -10;

	public boolean valid = false;
	public boolean result = false;
	public int errorCode = 0;
	public String errorMsg = "";
	public String signature = "";
	public String product = "";
	public String raw = "";

	public static PromoCodeResponse FromString(String rawResponse) {
		PromoCodeResponse resp = new PromoCodeResponse();
		resp.raw = rawResponse;

		try {
			JSONObject jsResp = new JSONObject(resp.raw);

			// result is true only when the reply holds result equal to 1. For example,
			// {"result":0,"error_code":-101} gives result false and errorCode -101, which equals
			// ERR_INVALID_CODE.
			resp.result = jsResp.optInt("result", 0) == 1;
			resp.errorCode = jsResp.optInt("error_code", 0);
			resp.errorMsg = SongInfo.myOptString(jsResp, "error_description", "");
			resp.signature = SongInfo.myOptString(jsResp, "hash", "");
			resp.product = SongInfo.myOptString(jsResp, "productid", "");

			// valid only means the text parsed as a JSON object, not that activation succeeded;
			// result and errorCode must still be checked.
			resp.valid = true;
		} catch (JSONException ex) {
			resp.valid = false;
		}

		return resp;
	}
}
