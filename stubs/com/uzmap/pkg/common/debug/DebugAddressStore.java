// Stand-in for the APICloud engine's store of the IDE's host:port, kept in SharedPreferences.
package com.uzmap.pkg.common.debug;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugAddressStore {

	private final SharedPreferences prefs;

	private DebugAddressStore(Context context) {
		prefs = context.getSharedPreferences("uz_debug", Context.MODE_PRIVATE);
	}

	public static DebugAddressStore getInstance(Context context) {
		return new DebugAddressStore(context.getApplicationContext());
	}

	public String getAddress() {
		return prefs.getString("address", null);
	}

	public void setAddress(String address) {
		prefs.edit().putString("address", address).commit();
	}
}
