/*
 * Walks DisplayNetShowFetcher.queryNetShow through its statuses as the stored shows and the
 * setting change, in the order the fetcher checks them. PhoneShowAPI.init runs first. An empty
 * file that really exists gives the saved shows a path that passes the file check. NetShowDao
 * holds contacts' shows and StrangerNetShowDao holds strangers' shows. Observed here: status 6 for
 * a service number or a landline, 3 for a mobile with no show, 0 for a found show, 5 when a listed
 * file is missing, 4 for an empty file list, and 1 once the setting is off.
 */
package com.iflytek.phoneshow.module.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.netshow.StrangerNetShowDao;
import com.iflytek.phoneshow.settings.PhoneShowSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The net-show lookup: its statuses in the order of its checks, through the stored shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisplayNetShowFetcherTest {

    @Test
    public void lookupStatuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneShowAPI.init(app, 1, null);
        File file = new File(app.getFilesDir(), "show.jpg");
        // The file must exist so that a show listing only this path counts as found.
        file.createNewFile();
        NetShowDao dao = new NetShowDao(app);

        // Both the short service number and the landline give 6 before any table holds a show.
        assertEquals(6, DisplayNetShowFetcher.queryNetShow(app, "10086").status);
        assertEquals(6, DisplayNetShowFetcher.queryNetShow(app, "0551-6512345").status);
        assertEquals(3, DisplayNetShowFetcher.queryNetShow(app, "13800000001").status);

        // a stranger's show is found when the contacts' table has none
        new StrangerNetShowDao(app).save("13800000001", show("陌生人的秀", file.getAbsolutePath()));
        // With no entry for this number in the contacts' table, the stranger's show is returned
        // with status 0.
        NetPhoneShowStatus found = DisplayNetShowFetcher.queryNetShow(app, "13800000001");
        assertEquals(0, found.status);
        assertEquals("陌生人的秀", found.show.name);

        // the contacts' table wins; a show whose file is gone is removed from it
        dao.save("13800000001", show("好友的秀", file.getAbsolutePath() + ";" + file.getParent() + "/gone.mp4"));
        // The contacts' entry is looked at before the stranger's show. It lists the existing file
        // and a missing gone.mp4 separated by ';', so the result is 5 and the entry is deleted
        // from the contacts' table.
        assertEquals(5, DisplayNetShowFetcher.queryNetShow(app, "13800000001").status);
        assertNull(dao.queryByPhoneNumber("13800000001"));

        dao.save("13800000002", show("空的秀", ""));
        // An empty fileName gives 4.
        assertEquals(4, DisplayNetShowFetcher.queryNetShow(app, "13800000002").status);

        // With this setting off, the lookup gives 1 even for a number that still has a stranger's
        // show stored.
        PhoneShowSettings.getInstance(app).setTaNetShowOn(false);
        assertEquals(1, DisplayNetShowFetcher.queryNetShow(app, "13800000001").status);
    }

    /**
     * Builds a show with the given name, a fixed poster URL and fileName as a list of paths
     * separated by ';'.
     */
    private static NetShowBean show(String name, String files) {
        NetShowBean bean = new NetShowBean();
        bean.name = name;
        bean.poster = "http://media.example/poster.png";
        bean.fileName = files;
        return bean;
    }
}
