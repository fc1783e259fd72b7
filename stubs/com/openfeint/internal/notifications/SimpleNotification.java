// Stand-in for the OpenFeint SDK's in-game notification: a Toast on the game's activity.
package com.openfeint.internal.notifications;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;

public class SimpleNotification {
    public static void show(String text, Notification.Category category, Notification.Type type) {
        show(text, null, category, type);
    }

    public static void show(String text, String icon, Notification.Category category, Notification.Type type) {
        Log.d("OpenFeint", "Notification " + category + "/" + type + ", icon " + icon + ": " + text);
        final Activity activity = OpenFeint.getActivity();
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }
}
