/*
 * Describes one row of a privacy settings list: its title, description, permission kind and
 * whether access is currently on. The setters return this so a row can be built in a single chain.
 * checkPermission needs permission to be set first, and it fills isEnabled from the system.
 */
package com.ralvodor.bean;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.NotificationManagerCompat;

import com.ralvodor.permission.PermissionManager;

public class SetPrivacyBean {

    /**
     * checkPermission maps each value to one Android permission, except Notification, which is
     * read from the notification settings instead.
     */
    public static enum PermissionType {
        Camera,
        Microphone,
        Album,
        Contact,
        Location,
        Notification,
        Calendar,
    }

    // select privacy "option title"
    public String title;

    public String desc;

    public PermissionType permission;

    public boolean isEnabled;

    public SetPrivacyBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public SetPrivacyBean setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public SetPrivacyBean setPermission(PermissionType permission) {
        this.permission = permission;
        return this;
    }

    /**
     * Returns this so the check can end a builder chain.
     */
    public SetPrivacyBean checkPermission(Activity activity) {
        String permissionId;
        switch (permission) {
            case Camera:
                permissionId = Manifest.permission.CAMERA;
                break;
            case Album:
                // Album access is checked through READ_EXTERNAL_STORAGE.
                permissionId = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case Microphone:
                permissionId = Manifest.permission.RECORD_AUDIO;
                break;
            case Contact:
                permissionId = Manifest.permission.READ_CONTACTS;
                break;
            case Location:
                permissionId = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case Notification:
                // Notifications have no runtime permission to ask about, so this case asks
                // NotificationManagerCompat whether they are on and returns at once, skipping
                // PermissionManager.
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
                isEnabled = notificationManagerCompat.areNotificationsEnabled();
                return this;
            case Calendar:
                permissionId = Manifest.permission.READ_CALENDAR;
                break;
            default:
                permissionId = "";
        }
        // Every other case reaches this line, and isEnabled comes from PermissionManager using the
        // mapped permission id.
        isEnabled = PermissionManager.getInstance().isGranted(activity, permissionId);
        return this;
    }
}
