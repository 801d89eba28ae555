package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ContactInfo;

import java.io.File;
import java.util.List;

/**
 * Content of SetSpecialRingActivity: the contacts to choose from. Tapping a contact makes the
 * ring (name, path) that contact's own ringtone and closes the screen with RESULT_OK and the
 * contact (bundle "extra_intent_name", key "extra_bundle_name"), or with result code 1 when the
 * contact could not be changed.
 */
public class SetSpecialRingViewEntity extends BaseViewEntity implements AdapterView.OnItemClickListener {

	/** Result code when the contact's ringtone could not be set. */
	public static final int RESULT_SET_FAILED = 1;

	private final String mRingName;

	private final String mRingPath;

	private final List<ContactInfo> mContacts;

	/**
	 * @param selfMake the ring is the user's own work
	 */
	public SetSpecialRingViewEntity(Context context, Application app, AnimationActivity activity, String name,
			String path, List<ContactInfo> contacts, boolean selfMake) {
		super(context, app, activity);
		mRingName = name;
		mRingPath = path;
		mContacts = contacts;
	}

	@Override
	protected View createView() {
		ListView listView = new ListView(mActivity);
		listView.setAdapter(new ArrayAdapter<ContactInfo>(mActivity, android.R.layout.simple_list_item_2,
				android.R.id.text1, mContacts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ContactInfo contact = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(contact.mName);
				((TextView) view.findViewById(android.R.id.text2)).setText(contact.mDisplayNumber);
				return view;
			}
		});
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactInfo contact = mContacts.get(position);
		if (setContactRing(contact)) {
			contact.mRingPath = mRingPath;
			contact.mRingName = mRingName;
			contact.mHasSetRing = true;
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_bundle_name", contact);
			Intent data = new Intent();
			data.putExtra("extra_intent_name", bundle);
			mActivity.setResult(Activity.RESULT_OK, data);
		} else {
			mActivity.setResult(RESULT_SET_FAILED);
		}
		mActivity.finish();
	}

	/** Writes the ring into the contact's CUSTOM_RINGTONE; true when the contact was changed. */
	private boolean setContactRing(ContactInfo contact) {
		try {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, getRingUri().toString());
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					Long.valueOf(contact.getId()));
			return mActivity.getContentResolver().update(contactUri, values, null, null) > 0;
		} catch (Exception e) {
			AppLog.logError("setring", "set contact ring failed: " + e);
			return false;
		}
	}

	/**
	 * The ring's media store entry if it has one (from Android 10 found by file name, as RingSetter
	 * records it), else the file itself.
	 */
	private Uri getRingUri() {
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID }, (Build.VERSION.SDK_INT >= 29
							? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.Audio.Media.DATA) + "=?",
					new String[] { Build.VERSION.SDK_INT >= 29 ? new File(mRingPath).getName() : mRingPath }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
			}
		} catch (Exception e) {
			AppLog.logError("setring", "media store lookup failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Uri.fromFile(new File(mRingPath));
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int dialogId) {
	}
}
