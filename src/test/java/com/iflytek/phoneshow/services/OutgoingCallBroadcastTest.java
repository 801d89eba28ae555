package com.iflytek.phoneshow.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J50: an outgoing call reaches the call-show service, which shows the show chosen for the number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutgoingCallBroadcastTest {

    @Test
    public void outgoingCallShowsTheNetShowElseTheLocalShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneShowAPI.init(app, 1, null);
        new NetShowDao(app).save("13800000001", show(app, "friend.jpg", "好友的秀"));
        UserManager.getInstance(app).saveLocalShow(show(app, "mine.jpg", "我的秀"));

        // the dialled number is normalised before the lookup
        assertEquals("好友的秀", callAndReadShow(app, "+86 138-0000-0001"));
        assertEquals("我的秀", callAndReadShow(app, "13900000002"));
        // with the other party's shows turned off, the user's own show is used
        PhoneShowSettings.getInstance(app).setTaNetShowOn(false);
        assertEquals("我的秀", callAndReadShow(app, "13800000001"));
    }

    private static NetShowBean show(Context context, String file, String name) throws Exception {
        File f = new File(context.getFilesDir(), file);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] {1, 2, 3});
        out.close();
        NetShowBean bean = new NetShowBean();
        bean.name = name;
        bean.poster = "file://" + f.getAbsolutePath();
        bean.fileName = f.getAbsolutePath();
        return bean;
    }

    /** Dials the number and returns the show name on the float view the service puts up. */
    private static String callAndReadShow(Application app, String number) {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (CallShowService2.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        assertEquals(2, started.size());
        ServiceController<CallShowService2> service = Robolectric.buildService(CallShowService2.class, started.get(0))
                .create().startCommand(0, 1);
        service.withIntent(started.get(1)).startCommand(0, 2);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        String name = ((TextView) views.get(0).findViewById(R.id.callshow_name)).getText().toString();
        assertTrue(((TextView) views.get(0).findViewById(R.id.callshow_number)).getText().toString().endsWith(number));
        service.destroy();
        assertEquals(0, windows.getViews().size());
        return name;
    }
}
