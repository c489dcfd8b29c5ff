/*
 * Keeps people and their numbers in two in-memory SQLite tables; a query or insert on a "data"
 * address goes to the phones table, and any other query reads the contacts view.
 */
package ru.dralania.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts, which Robolectric lacks: answers queries on
 * ContactsContract.Contacts and CommonDataKinds.Phone from an SQLite database in memory.
 * has_phone_number is "1" exactly when the contact has a number. Register it for the authority
 * "com.android.contacts" with Robolectric.buildContentProvider, then add contacts through add().
 */
public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, CASE WHEN EXISTS"
				+ " (SELECT 1 FROM phones WHERE phones.contact_id = people._id) THEN '1' ELSE '0' END AS has_phone_number FROM people");
		return true;
	}

	private static boolean isPhones(Uri uri) {
		return uri.getPathSegments().get(0).equals("data");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(isPhones(uri) ? "phones" : "contacts", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(isPhones(uri) ? "phones" : "people", null, values));
	}

	/**
	 * This update and the delete below change nothing and return 0, and getType gives null, unlike
	 * the phone's provider, which changes the matching rows and names a MIME type.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Adds a contact with its numbers, as the phone's contacts application would. */
	public static void add(ContentResolver resolver, String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		}
	}
}
