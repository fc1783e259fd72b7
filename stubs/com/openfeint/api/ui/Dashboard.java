// Stand-in for the OpenFeint SDK's dashboard: logs the page it shows and tells the delegate.
package com.openfeint.api.ui;

import android.util.Log;

import com.openfeint.api.OpenFeint;

public class Dashboard {
    public static void open() {
        show("home");
    }

    public static void openLeaderboards() {
        show("leaderboards");
    }

    public static void openAchievements() {
        show("achievements");
    }

    public static void openLeaderboard(String leaderboardId) {
        show("leaderboard " + leaderboardId);
    }

    /** The player closes the dashboard. */
    public static void close() {
        Log.d("OpenFeint", "Dashboard closed");
        OpenFeint.getDelegate().onDashboardDisappear();
    }

    private static void show(String page) {
        Log.d("OpenFeint", "Dashboard shows " + page);
        OpenFeint.getDelegate().onDashboardAppear();
    }
}
