package com.iflytek.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.voiceshow.R;

/**
 * Builds the small ring-type icons that are appended to texts: each is a short placeholder word
 * covered by an ImageSpan. The placeholder is what toString() gives, so MultiLineTextView can
 * strip an icon from a plain string again.
 */
public class IconHelper {

	private static final String COOL_RING_TEXT = "<kuyin>";
	private static final String CR_TEXT = "<cr>";
	private static final String NEW_TEXT = "<new>";
	private static final String HOT_TEXT = "<hot>";

	private static IconHelper sInstance;

	public static synchronized IconHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IconHelper();
		}
		return sInstance;
	}

	private IconHelper() {
	}

	/** The app's own (cool ring) icon. */
	public SpannableString getIcon(Context context) {
		return getCoolRingIcon(context);
	}

	/** Any drawable as an icon of the given size in dp. */
	public SpannableString getIcon(Context context, int drawableId, int widthDp, int heightDp) {
		Drawable d = context.getResources().getDrawable(drawableId);
		d.setBounds(0, 0, DensityUtils.dipToPixels(widthDp, context),
				DensityUtils.dipToPixels(heightDp, context));
		return span(d, CR_TEXT);
	}

	public SpannableString getIconText(Context context) {
		return getCoolRingIcon(context);
	}

	public Spanned buildIconSpan(Context context) {
		return getCoolRingIcon(context);
	}

	public SpannableString getCoolRingIcon(Context context) {
		return build(context, R.drawable.ringtype_kuyin, COOL_RING_TEXT);
	}

	public SpannableString getCRIcon(Context context) {
		return build(context, R.drawable.ring_colorring, CR_TEXT);
	}

	public SpannableString getColorRingIcon(Context context) {
		return getCRIcon(context);
	}

	public SpannableString getNewIcon(Context context) {
		return build(context, R.drawable.icon_category_grid_new, NEW_TEXT);
	}

	public SpannableString getHotIcon(Context context) {
		return build(context, R.drawable.icon_category_grid_hot, HOT_TEXT);
	}

	private SpannableString build(Context context, int drawableId, String text) {
		Drawable d = context.getResources().getDrawable(drawableId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return span(d, text);
	}

	private SpannableString span(Drawable d, String text) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
}
