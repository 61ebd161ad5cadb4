// Stand-in for Google Play services' PendingResult: a Result that is handed to a callback once known.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

	public abstract void setResultCallback(ResultCallback<? super R> callback);
}
