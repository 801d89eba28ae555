/*
 * Combines two lists into one position range: positions 0 to specialCount()-1 index mSpecials, and
 * later positions index mNormals shifted down by that count. Every listener callback receives the
 * combined position, so the caller must split it the same way getItem does. Playback state is
 * pushed in through refreshUI, which redraws the list. Section headers come from mCharMap, which
 * updateCharMap replaces without a redraw.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.player.PlayState;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.voiceshow.R;

import java.util.List;
import java.util.Map;

/**
 * The contacts list of SetRingForCantactsEntity: first the contacts with a ring of their own,
 * then the others; a position counts across both lists. Each row shows the contact, its ring
 * (or the default ringtone), a play button, "set" and, for a contact with its own ring, "reset".
 * The catalog map (section letter -> first position) puts a section header above a row.
 */
public class MyContactsAdapter extends BaseAdapter {

	public interface OnContactItemClickListener {
		void onPlayContactRing(int position);

		void onSetContactRing(int position);

		void onResetContactRing(int position);
	}

	private final LayoutInflater mInflater;

	private final List<ContactInfo> mSpecials;

	private final List<ContactInfo> mNormals;

	private final OnContactItemClickListener mListener;

	private final AudioInfo mDefaultRing;

	/**
	 * Not final: updateCharMap swaps it. getView reads it afresh on each bind.
	 */
	private Map<String, Integer> mCharMap;

	/**
	 * Combined position of the playing row; -1 when nothing plays.
	 */
	private int mPlayingIndex = -1;

	public MyContactsAdapter(Activity activity, List<ContactInfo> specials, List<ContactInfo> normals,
			OnContactItemClickListener listener, Map<String, Integer> charMap, AudioInfo defaultRing) {
		mInflater = LayoutInflater.from(activity);
		mSpecials = specials;
		mNormals = normals;
		mListener = listener;
		mCharMap = charMap;
		mDefaultRing = defaultRing;
	}

	/**
	 * This does not call notifyDataSetChanged, so the new headers appear only on the next redraw,
	 * for example after refreshUI.
	 */
	public void updateCharMap(Map<String, Integer> charMap) {
		mCharMap = charMap;
	}

	/** The row at index plays when state is PLAYING; any other state shows no row playing. */
	public void refreshUI(int index, PlayState state) {
		mPlayingIndex = state == PlayState.PLAYING ? index : -1;
		notifyDataSetChanged();
	}

	private int specialCount() {
		return mSpecials == null ? 0 : mSpecials.size();
	}

	@Override
	public int getCount() {
		return specialCount() + (mNormals == null ? 0 : mNormals.size());
	}

	@Override
	public ContactInfo getItem(int position) {
		int specials = specialCount();
		// Example: with 3 specials, position 1 gives mSpecials.get(1) and position 5 gives
		// mNormals.get(2).
		return position < specials ? mSpecials.get(position) : mNormals.get(position - specials);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The section letter whose first row is this position, or null. */
	private String catalogAt(int position) {
		if (mCharMap != null) {
			for (Map.Entry<String, Integer> entry : mCharMap.entrySet()) {
				// Scans every entry for each bound row. The null check keeps unboxing from
				// throwing. If two letters share a position, the first one met in the map's
				// iteration order is used.
				if (entry.getValue() != null && entry.getValue() == position) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is reused only if the recycled view carries one. Otherwise a new row is
		// inflated.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.ui_contact_ring_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.contact_ring_catalog);
			holder.name = (TextView) convertView.findViewById(R.id.contact_ring_name);
			holder.ring = (TextView) convertView.findViewById(R.id.contact_ring_ring);
			holder.play = (ImageView) convertView.findViewById(R.id.contact_ring_play);
			holder.set = convertView.findViewById(R.id.contact_ring_set);
			holder.reset = convertView.findViewById(R.id.contact_ring_reset);
			convertView.setTag(holder);
		}
		ContactInfo contact = getItem(position);
		// Whether the row has its own ring is decided by which list the position falls in, not by
		// a field of the contact.
		boolean ownRing = position < specialCount();
		String catalog = catalogAt(position);
		holder.catalog.setText(catalog);
		// A null catalog clears the text and hides the header, so a recycled row drops its old
		// letter.
		holder.catalog.setVisibility(catalog == null ? View.GONE : View.VISIBLE);
		holder.name.setText(contact.mName);
		if (ownRing) {
			holder.ring.setText(contact.mRingName);
		} else {
			// Rows without their own ring show the default ringtone's name, or no text when no
			// default was given.
			holder.ring.setText(mDefaultRing == null ? null : mDefaultRing.mName);
		}
		holder.play.setImageResource(position == mPlayingIndex ? R.drawable.btn_play_stop : R.drawable.btn_play_start);
		// The reset button exists only for contacts with their own ring, since there is nothing to
		// reset otherwise.
		holder.reset.setVisibility(ownRing ? View.VISIBLE : View.GONE);

		// All three listeners are recreated on each bind so they carry the position this row now
		// shows, not the one from before recycling.
		holder.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayContactRing(position);
				}
			}
		});
		holder.set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSetContactRing(position);
				}
			}
		});
		holder.reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onResetContactRing(position);
				}
			}
		});
		return convertView;
	}

	private static final class ViewHolder {
		TextView catalog;
		TextView name;
		TextView ring;
		ImageView play;
		View set;
		View reset;
	}
}
