package rs.wm.appbuilder.library.notification;

import java.io.Serializable;

/**
 * A received push message, handed to PageActivity in the notification's intent.
 */
public class PushNotification implements Serializable {

    public String message;
    public String type;
    public String url;
    public String id;
}
