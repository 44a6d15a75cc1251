// Stands in for the device's contacts provider (ContactsContract.AUTHORITY), which the contacts app
// serves on a device. It serves the ContactsContract.CommonDataKinds.Phone rows that a run or a test
// inserts, as QuickMenu's search reads them. Not in the manifest: register it with
// Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
package com.norvelin.androse.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {

	private static final String[] COLUMNS = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	private final List<Object[]> rows = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Adds a phone row from the Phone.CONTACT_ID, Phone.DISPLAY_NAME and Phone.NUMBER values.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = rows.size() + 1;
		rows.add(new Object[] { id, values.getAsLong(Phone.CONTACT_ID), values.getAsString(Phone.DISPLAY_NAME),
				values.getAsString(Phone.NUMBER) });
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * QuickMenu asks Phone.CONTENT_URI for everything (no projection, selection or sort order), so
	 * every inserted row comes back with all its columns, in the order inserted.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : rows)
			cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike the contacts provider, which gives a MIME type such as
		// Phone.CONTENT_TYPE for Phone.CONTENT_URI.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, whereas the contacts provider updates the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
