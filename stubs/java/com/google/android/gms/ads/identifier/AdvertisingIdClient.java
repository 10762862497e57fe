// Stand-in for Google Play services' advertising id (not the real SDK): Play services are not on
// this device, so asking for the id throws GooglePlayServicesNotAvailableException.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(1);
	}

	public static final class Info {
		private final String mId;

		public Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}
}
