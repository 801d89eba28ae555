/*
 * Stand-in for the partner push SDK's helper (activity.iflytek.com.jinlilib.push.PushMsgShowHelper),
 * which no registry serves. A plain stand-in: when a push notification started the closed app, the
 * splash (through ThirdPartySdkBridge.getPushMsgPageIntent) asks it for the message's page, and it
 * gives the page that the app's push receiver opens for a running app: the message's link in the
 * app's web page (com.iflytek.ui.KuRingCordovaActivity).
 */
package activity.iflytek.com.jinlilib.push;

import android.content.Context;
import android.content.Intent;

/** The page of an opened push message. */
public class PushMsgShowHelper {

    public static Intent getMsgPageIntent(Context context, String id, String description, String subType,
            String title, String url, String type) {
        Intent intent = new Intent().setClassName(context, "com.iflytek.ui.KuRingCordovaActivity");
        intent.putExtra("link_url", url);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", description);
        intent.putExtra("actid", id);
        intent.putExtra("tag_loc", "消息|" + description);
        return intent;
    }
}
