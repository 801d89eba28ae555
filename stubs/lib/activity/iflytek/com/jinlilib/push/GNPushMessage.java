/*
 * Stand-in for the partner push SDK's message class (activity.iflytek.com.jinlilib.push.GNPushMessage),
 * which no registry serves. A plain stand-in: the push service puts one of these, serialised, in the
 * "msg" extra of the broadcast it sends when the user opens or clears a push notification; the app
 * reads its fields by name and asks isNotification() whether it was a notification-bar message.
 */
package activity.iflytek.com.jinlilib.push;

import java.io.Serializable;

/** A push message: id, type and sub-type, title, text and link. */
public class GNPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The type of a message shown in the notification bar. */
    public static final String TYPE_NOTIFICATION = "1";

    public String mID;
    public String mMsgType;
    public String mMsgSubType;
    public String mTitle;
    public String mDescription;
    public String mUrl;

    public boolean isNotification() {
        return TYPE_NOTIFICATION.equals(mMsgType);
    }
}
