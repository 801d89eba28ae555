/*
 * Loads the phone's contacts on a worker thread and hands them to the listener in two shapes: one
 * entry per contact, then one entry per number. query reads phone rows and merges the rows of each
 * contact id into one ContactInfo, resolving each distinct ringtone URI once through resolveRing.
 * toSingleNumbers then turns each contact into one entry per number. The volatile cancelled flag
 * is shared between the caller and the worker: query checks it on every row, and the worker checks
 * it once more before calling the listener.
 */
package com.iflytek.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.iflytek.ui.data.ContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts with their numbers and own ringtones on a background thread and
 * keeps them in ContactManager, whose list is reused until it is cleared (after a ring change) or
 * a reload is asked for. The listener is called on the fetching thread, first with one entry per
 * contact and then with one entry per number; after cancel() it is not called.
 */
public class ContactFetcher {

	public interface ContactFetcherListener {
		void onFetcherContactsComplete(List<ContactInfo> contacts);

		void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> contacts);
	}

	/**
	 * Volatile because cancel() writes it on the caller's thread while the worker reads it;
	 * fetchContacts resets it, so an earlier cancel does not silence a new fetch.
	 */
	private volatile boolean cancelled = false;

	public void fetchContacts(final Activity activity, final boolean reload,
			final ContactFetcherListener listener) {
		cancelled = false;
		final ContentResolver resolver = activity.getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactManager manager = ContactManager.getInstance();
				List<ContactInfo> contacts = manager.getContacts();
				List<SingleNumContactInfo> singles;
				// Without reload, a non-empty cached list is reused and only its per-number
				// entries are rebuilt.
				if (reload || contacts == null || contacts.isEmpty()) {
					ArrayList<ContactInfo> list = query(resolver);
					// Null comes back only when cancelled mid-query; ContactManager then keeps its
					// old list and the listener is not called.
					if (list == null) {
						return;
					}
					singles = toSingleNumbers(list);
					manager.setContactsWithSingleNum(list, singles);
					contacts = list;
				} else {
					singles = toSingleNumbers(contacts);
				}
				if (!cancelled && listener != null) {
					listener.onFetcherContactsComplete(contacts);
					listener.onFetcherSingleNubContactsComplete(singles);
				}
			}
		}, "ContactFetcher").start();
	}

	public void cancel() {
		cancelled = true;
	}

	private ArrayList<ContactInfo> query(ContentResolver resolver) {
		// Keyed by contact id so that several number rows merge into one contact; the linked map
		// keeps contacts in order of their first row.
		Map<String, ContactInfo> byId = new LinkedHashMap<String, ContactInfo>();
		// Caches each ringtone URI's result for this query, so 50 contacts sharing one URI cost
		// one lookup.
		Map<String, String[]> rings = new HashMap<String, String[]>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.Contacts.CUSTOM_RINGTONE },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				if (cancelled) {
					return null;
				}
				String id = cursor.getString(0);
				String number = cursor.getString(2);
				if (id == null || number == null) {
					continue;
				}
				ContactInfo info = byId.get(id);
				if (info == null) {
					info = new ContactInfo();
					info.setId(id);
					// Name and ring come from the contact's first row only; later rows just add
					// numbers.
					info.setContactName(cursor.getString(1));
					String ring = cursor.getString(3);
					if (ring != null) {
						String[] nameAndPath = rings.get(ring);
						if (nameAndPath == null) {
							nameAndPath = resolveRing(resolver, ring);
							rings.put(ring, nameAndPath);
						}
						info.mRingName = nameAndPath[0];
						info.mRingPath = nameAndPath[1];
						// An unreadable ring URI gives a null path, so the contact counts as
						// having no ring of its own.
						info.mHasSetRing = info.mRingPath != null;
					}
					byId.put(id, info);
				}
				info.addUserNumber(number);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// After an exception this still returns the contacts read so far, not null.
		return new ArrayList<ContactInfo>(byId.values());
	}

	private static ArrayList<SingleNumContactInfo> toSingleNumbers(List<ContactInfo> contacts) {
		ArrayList<SingleNumContactInfo> singles = new ArrayList<SingleNumContactInfo>();
		if (contacts == null) {
			return singles;
		}
		for (ContactInfo info : contacts) {
			// Entries that are already per-number are passed on as they are, without another copy.
			if (info instanceof SingleNumContactInfo) {
				singles.add((SingleNumContactInfo) info);
				continue;
			}
			// A contact with three numbers yields three entries; a contact with no numbers yields
			// none.
			for (String number : info.getUserNumbers()) {
				SingleNumContactInfo single = new SingleNumContactInfo();
				single.setId(info.getId());
				single.setContactName(info.mName);
				single.addUserNumber(number);
				single.setPhoneNumber(number);
				single.mRingName = info.mRingName;
				single.mRingPath = info.mRingPath;
				single.mHasSetRing = info.mHasSetRing;
				singles.add(single);
			}
		}
		return singles;
	}

	/**
	 * Title and file path of a contact's ringtone URI; a URI that cannot be read gives nulls.
	 */
	private static String[] resolveRing(ContentResolver resolver, String ring) {
		String[] result = new String[2];
		Uri uri = Uri.parse(ring);
		// A file URI needs no lookup: its path and last segment are used directly.
		if ("file".equals(uri.getScheme())) {
			result[1] = uri.getPath();
			result[0] = uri.getLastPathSegment();
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri,
					new String[] { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA }, null, null, null);
			// Only the first row is read; no row leaves both title and path null.
			if (cursor != null && cursor.moveToFirst()) {
				result[0] = cursor.getString(0);
				result[1] = cursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
