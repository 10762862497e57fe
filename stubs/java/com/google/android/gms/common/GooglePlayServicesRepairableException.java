// Stand-in for Google Play services (not the real SDK): Play services need an update by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
