package com.taltabex.common.billing;

/** The outcome of a store operation: response 0 is success; -1005 is "cancelled by the user". */
public class IabResult
{
	private final int response;
	private final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message != null ? message : "";
	}

	public int getResponse() { return response; }
	public String getMessage() { return message; }
	public boolean isSuccess() { return response == 0; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + message + " (" + response + ")"; }
}
