/*
 * Holds the outcome of a login-style API reply and builds it from a JSON string with
 * FromJSONString. The "result" field picks the branch: 1 fills screen name, token, avatar and
 * status and sets errorCode to 0, while any other value reads error_code and error_description.
 * Any JSONException marks the result invalid with RESPONSE_PARSING_ERROR and shows a QuickAlert.
 */
package com.taltabex.songtree;

import com.taltabex.common.QuickAlert;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult 
{	
	public boolean valid;
	public String screenName;
	public String token;
	public String avatar;
	public int songtree_status;
	public int errorCode;
	public String errorDescription;
	public String json;
	
	/**
	 * The defaults describe an unset result, and FromJSONString keeps them for fields the reply
	 * leaves out.
	 */
	public LoginResult()
	{
		valid = false;
		screenName = "[no name]";
		token = "";
		avatar = "";
		songtree_status = 0;
		errorCode = UNINITIALIZED_RESULT;
	    errorDescription = "not initialized";
	    json = "";
	}
	
	public static final int UNINITIALIZED_RESULT = -6666;
	public static final int RESPONSE_PARSING_ERROR = -7777;

	// Internal error server codes
	public static final int WRONG_PASSWORD = -1004;
	public static final int UNKNOWN_EMAIL = -1002;
	public static final int EMAIL_ALREADY_REGISTERED = -124;
	public static final int SCREEN_NAME_IN_USE = -115;
	public static final int SCREEN_NAME_IN_USE_SIMPLE = -105;
	
	public static LoginResult FromJSONString(String in)
	{
		LoginResult res = new LoginResult();
		try
		{
			JSONObject json = new JSONObject(in);
			// Assigned only after parsing succeeds, so for malformed input the alert shows an
			// empty json.
			res.json = in;

			// Decode common JSON
			res.valid = (1 == json.getInt("result"));	
			if (res.valid)
			{
				// Decode login specific JSON
				res.errorCode = 0;
				res.errorDescription = "no error";
				// A null or missing key keeps the constructor default; optInt gives 0 when
				// songtree_status is absent.
				if (!json.isNull("screenname"))
					res.screenName = json.getString("screenname");
				if (!json.isNull("token"))
					res.token = json.getString("token");
				if (!json.isNull("avatar"))
					res.avatar = json.getString("avatar");
				res.songtree_status = json.optInt("songtree_status");
			}
			else
			{
				// Decode login specific JSON error
				res.screenName = "";
				res.token= "";			
				res.avatar = "";
				// A missing error field throws here and ends as RESPONSE_PARSING_ERROR.
				res.errorCode = json.getInt("error_code");
				res.errorDescription = json.getString("error_description");
			}
		} 
		catch (JSONException e) 
		{			
		    e.printStackTrace();
			res.valid = false;
			res.errorCode = RESPONSE_PARSING_ERROR;
		    res.errorDescription = "json parsing error";

		    QuickAlert.Info("LoginResult JSON parse error", res.json + "\n[" + res.errorDescription + "]");
		}
		return res;
	}
}
