/*
 * A parcelable operation that carries a notification id, a domain and a message. It is filled
 * through the setters, sent as a parcel, rebuilt by CREATOR, and then execute posts a notification
 * using the bridge's Context. The domain serves as the channel id, the channel name and the title,
 * so each domain gets its own channel.
 */
package com.cisco.bce.service.operations;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.service.ServiceBridge;

/**
 * Tells the user, in a notification per account, that a server setting of the domain changed.
 */
public class NotificationOperation implements Operation {

    /**
     * NotificationManager replaces a notification posted again under the same id, so reusing an id
     * updates the earlier notice instead of adding a second one.
     */
    private int notificationId;
    private String domain;
    private String message;

    public NotificationOperation() {
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void execute(ServiceBridge bridge) {
        Context context = bridge.getContext();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26; creating a channel that already exists
        // with the same id is allowed, so every execute can call this.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(domain, domain,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, domain);
        } else {
            // Before API 26 the builder takes no channel id.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon_bce).setContentTitle(domain).setContentText(message);
        manager.notify(notificationId, builder.build());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order, an int and then two strings, must match the read order in
        // createFromParcel, or the fields come back shifted.
        out.writeInt(notificationId);
        out.writeString(domain);
        out.writeString(message);
    }

    public static final Parcelable.Creator<NotificationOperation> CREATOR =
            new Parcelable.Creator<NotificationOperation>() {
                @Override
                public NotificationOperation createFromParcel(Parcel in) {
                    NotificationOperation op = new NotificationOperation();
                    op.notificationId = in.readInt();
                    op.domain = in.readString();
                    op.message = in.readString();
                    return op;
                }

                @Override
                public NotificationOperation[] newArray(int size) {
                    return new NotificationOperation[size];
                }
            };
}
