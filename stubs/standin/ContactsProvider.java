/*
 * Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY), a device part
 * that the host here lacks. An SQLite store that takes the inserts of applyBatch (raw contacts and
 * their data rows) and answers the query of CommonDataKinds.Phone.CONTENT_URI with NUMBER and
 * DISPLAY_NAME. It starts with the contacts of stubs/contacts.csv.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ContactsProvider.class.getResourceAsStream("/contacts.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] cols = line.split(",");
				if (cols.length == 2 && !line.startsWith("#"))
					addContact(cols[0].trim(), cols[1].trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("contacts.csv unreadable", e);
		}
		return true;
	}

	private void addContact(String name, String number) {
		long rawContactId = db.insert("raw_contacts", "account_name", new ContentValues());
		ContentValues row = new ContentValues();
		row.put("raw_contact_id", rawContactId);
		row.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		db.insert("data", null, row);
		row.put("mimetype", Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.NUMBER, number);
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		db.insert("data", null, row);
	}

	/** content://com.android.contacts/raw_contacts and /data take inserts. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("raw_contacts") && !table.equals("data"))
			throw new IllegalArgumentException("no inserts into " + uri);
		long id = db.insert(table, "raw_contact_id", values);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	/** Each phone number with the display name of its contact. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Ignores projection, selection, selectionArgs and sortOrder, always returning _id, number
		// and display name sorted by name, whereas the Android contacts provider honours them.
		if (!uri.equals(Phone.CONTENT_URI))
			throw new IllegalArgumentException("no query of " + uri);
		return db.rawQuery("SELECT p._id AS _id, p.data1 AS " + Phone.NUMBER + ", n.data1 AS " + Phone.DISPLAY_NAME
				+ " FROM data p LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = ?"
				+ " WHERE p.mimetype = ? ORDER BY " + Phone.DISPLAY_NAME,
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE });
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("no deletes");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("no updates");
	}
}
