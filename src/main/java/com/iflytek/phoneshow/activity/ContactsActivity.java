/*
 * Lists the phone's contact numbers, each row giving the display name, the number, and the name of
 * the net show that NetShowDao holds for the normalized number. The base activity calls
 * getContentView during onCreate; it sends the enter-friends broadcast, builds all rows at once on
 * the calling thread and shows them through a plain ListView adapter.
 */
package com.iflytek.phoneshow.activity;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.common.util.BroadcastUtils;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.helper.QueryContactHelper;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends: the contacts, each with the net show stored for their number.
 */
public class ContactsActivity extends PhoneShowBaseTitleActivity {

    @Override
    protected String getActivtyTitle() {
        return getString(R.string.psres_contacts_title);
    }

    @Override
    protected View getContentView() {
        // the user screen's "updated friends" tip is cleared once the friends are seen
        BroadcastUtils.sendBroadcast(this, "action_enter_friend_view");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, loadFriends()));
        return list;
    }

    private List<String> loadFriends() {
        List<String> rows = new ArrayList<String>();
        NetShowDao dao = new NetShowDao(this);
        Cursor cursor = null;
        try {
            // The query returns one row per phone-number entry, not per contact, so a contact with
            // two numbers gives two rows; columns 0 and 1 follow the projection order, name then
            // number.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                // A number that normalizeNo cannot normalize comes back null, skips the lookup and
                // shows the "none" text.
                String normalized = QueryContactHelper.normalizeNo(number, true);
                NetShowBean show = normalized != null ? dao.queryByPhoneNumber(normalized) : null;
                rows.add(cursor.getString(0) + "  " + number + "\n"
                        + (show != null ? show.name : getString(R.string.psres_myshow_none)));
            }
        } catch (SecurityException e) {
            // the contacts may not be read
        } finally {
            // The cursor is closed whether the loop ends normally or the contacts read was
            // refused.
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no contacts, or with the read refused, one placeholder row is shown so the list is
        // never blank.
        if (rows.isEmpty()) {
            rows.add(getString(R.string.psres_contacts_empty));
        }
        return rows;
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    protected void onClickRightBtn() {
    }

    @Override
    protected String getCurLoc() {
        // The base class appends this after the caller's Key_loc, e.g. a caller location of "1001"
        // gives "1001|4001".
        return "4001";
    }
}
