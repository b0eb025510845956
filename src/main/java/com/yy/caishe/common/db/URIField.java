/*
 * Builds the content URIs clients use to reach DBProvider: the authority followed by a table name
 * as the path. DBProvider's UriMatcher maps these paths back to its table codes.
 */
package com.yy.caishe.common.db;

import android.net.Uri;

import com.yy.caishe.common.db.DBHelper.Tables;

public class URIField {
	public static final String AUTHORITY = "com.yy.caishe.database";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final Uri IMSESSION_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + Tables.IMSESSION);

	public static final Uri IMMESSAGE_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + Tables.IMMESSAGE);

	public static final Uri FRIENDS_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + Tables.FRIENDS);
}
