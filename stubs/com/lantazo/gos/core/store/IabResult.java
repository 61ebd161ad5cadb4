// Stand-in for the in-app billing helper's IabResult: a billing response code with a message.
// Code 0 means success; any other code is a failure.
package com.lantazo.gos.core.store;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
