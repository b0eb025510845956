package com.yy.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's id: 32 hex characters, made on first use and kept in shared preferences, so the
 * same id is returned afterwards.
 */
public class UuidManager {
	private static final String PREFS = "yy_uuid";
	private static final String KEY = "uuid";

	/**
	 * Synchronized so that two first calls cannot each make and store a different id.
	 */
	public static synchronized String fetchUUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY, null);
		if (id == null) {
			// The dashes of the random UUID are removed, so its 36 characters become 32 hex
			// characters.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before it is returned.
			sp.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
