// Stand-in for Google Play services' Result: anything returned by an API call carries a Status.
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
