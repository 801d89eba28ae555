/*
 * Builds toasts from an inflated layout, placed at the top of the screen and stretched across it.
 * init reads the screen size once and stores the vertical offset and width in static fields that
 * every makeText overload applies; setYOffset can override the offset. Before init the offset is
 * -1 and the text view keeps its layout width.
 */
package com.iflytek.control;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.utils.ScreenInfoHolder;
import com.iflytek.voiceshow.R;

/**
 * <b>CustomToast</b> 
 *      通用提示框
 *      LENGTH_SHORT 短时提示框
 *      LENGTH_LONG 长时提示框
 */
public class CustomToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    // 设定Y方向的位置,可以外部来进行设置
    private static int mYOffset = -1;

    private static int mScreenWidth = -1;

    public static final void init(Activity activity) {

        ScreenInfoHolder.Size size = ScreenInfoHolder.getScreenSize(activity);

        // The offset scales with screen height from an 800 px base, using 55 for screens 1000 px
        // or taller and 70 otherwise; e.g. 1920 gives 55*1920/800 = 132, and 800 gives 70.
        mYOffset = ((size.height >= 1000) ? 55 : 70) * size.height / 800;
        mScreenWidth = size.width;

    }

    public static final void setYOffset(int yoffset) {
        mYOffset = yoffset;
    }

    public static final Toast makeText(Context context, String text, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);

        if (mScreenWidth > 0) {
            tv.setWidth(mScreenWidth);
        }

        tv.setText(text);

        toast.setView(v);

        // FILL_HORIZONTAL stretches the toast across the screen, and the offset is measured down
        // from the top.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, mYOffset);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * The given layout must contain a TextView with id toast_text, since the text is set on it.
     */
    public static final Toast makeText(Context context, String text, int duration, int layoutid) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(layoutid, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);

        if (mScreenWidth > 0) {
            tv.setWidth(mScreenWidth);
        }

        tv.setText(text);

        toast.setView(v);

        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, mYOffset);
        toast.setDuration(duration);

        return toast;
    }

    public static final Toast makeText(Context context, int resid, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);

        if (mScreenWidth > 0) {
            tv.setWidth(mScreenWidth);
        }

        // The TextView resolves the string resource itself.
        tv.setText(resid);

        toast.setView(v);

        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, mYOffset);
        toast.setDuration(duration);

        return toast;
    }

}
