package com.iflytek.phoneshow.ipc.callshow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phresanduser.R;
import com.iflytek.utility.AppLog;

/**
 * The call-show service (kept alive by the daemon): on a call it puts the show chosen for the
 * other party's number in a float view over the call screen, and takes it away when the call ends.
 * Outgoing calls reach it through FloatViewLocalManager, incoming ones through the call state.
 */
public class CallShowService2 extends Service {
    public static final String ACTION_SHOW = "com.iflytek.phoneshow.action.SHOW_CALL";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_TYPE = "type";

    private WindowManager mWindowManager;
    private View mFloatView;
    private TelephonyManager mTelephonyManager;

    private final PhoneStateListener mCallListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                showFloatView(number, 1);
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                hideFloatView();
            }
        }
    };

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, CallShowService2.class));
        } catch (RuntimeException e) {
            // not allowed to start a service from the background
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            AppLog.logError("CallShowService2", "no call state: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
            showFloatView(intent.getStringExtra(EXTRA_NUMBER), intent.getIntExtra(EXTRA_TYPE, 0));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        } catch (SecurityException ignore) {
        }
        hideFloatView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the show chosen for the number; a call without a show gets no float view.
     */
    private void showFloatView(String number, int type) {
        hideFloatView();
        NetShowBean show = CallShowLocalManager.getInstance().chooseShow(this, number);
        if (show == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.psres_callshow_float, null);
        ((TextView) view.findViewById(R.id.callshow_name)).setText(show.name);
        ((TextView) view.findViewById(R.id.callshow_number)).setText(
                (type == 1 ? "来电 " : "去电 ") + number);
        String[] files = NetShowBean.splitFileName2(show.fileName);
        Bitmap picture = files != null && files.length > 0 ? BitmapFactory.decodeFile(files[0]) : null;
        if (picture != null) {
            ((ImageView) view.findViewById(R.id.callshow_image)).setImageBitmap(picture);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            mWindowManager.addView(view, params);
            mFloatView = view;
        } catch (RuntimeException e) {
            // no permission to draw over other apps
            AppLog.logError("CallShowService2", "float view refused: " + e);
        }
    }

    private void hideFloatView() {
        if (mFloatView != null) {
            try {
                mWindowManager.removeView(mFloatView);
            } catch (RuntimeException ignore) {
            }
            mFloatView = null;
        }
    }
}
