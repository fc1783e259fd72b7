/*
 * Runs each OpenFeintPlugin entry point once, as a Unity game would, and prints the log so the
 * messages sent to Unity can be read in the console. Init comes before signIn because the stub's
 * signIn reports to the delegate stored at initialization. Each dashboard launch is followed by
 * Dashboard.close to act out the player leaving it.
 */
package com.garnoto.openfeint;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.ui.Dashboard;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example start: under Robolectric, plays the part of a Unity game that calls each of the
 * plugin's entry points once, and prints every log line, each message to
 * "OpenFeintAndroidManager" among them. Run it with: mvn -q test -Dtest=OpenFeintExample
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFeintExample {
    @Test
    public void play() {
        // Without this, Robolectric keeps log lines in memory and nothing reaches the console.
        ShadowLog.stream = System.out;
        // Gives the plugin a real activity to use in place of the game's; it has to be set before
        // Init.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenFeint.declareAchievement("first_win", "First Win", "Win a game", 10);
        OpenFeint.declareAchievement("collector", "Collector", "Find every coin", 25);

        OpenFeintPlugin.Init(new OpenFeintSettings(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        OpenFeint.signIn("1001", "Ann");

        OpenFeintPlugin.LaunchDashboard();
        Dashboard.close();
        OpenFeintPlugin.LaunchLeaderboards();
        Dashboard.close();
        OpenFeintPlugin.LaunchAchievements();
        Dashboard.close();
        OpenFeintPlugin.LaunchDashboardWithLeaderboardID("1");
        Dashboard.close();

        // Leaderboard ids must parse as numbers; a non-numeric id such as "six" ends in
        // OnSubmitScoreFailed instead.
        OpenFeintPlugin.SubmitScore("1", 120);
        OpenFeintPlugin.SubmitHighScore(300, "300 coins", "1", false);
        OpenFeintPlugin.GetTopScoresFromLeaderboardId("1");
        OpenFeintPlugin.GetUserScoreFromLeaderboardId("1001", "1");

        OpenFeintPlugin.IsAchievementUnlocked("first_win");
        OpenFeintPlugin.UnlockAchievement("first_win");
        OpenFeintPlugin.UpdateAchievement("collector", 40);
        OpenFeintPlugin.GetAchievements();
        OpenFeintPlugin.GetAchievementById("collector");
        OpenFeintPlugin.InGameNotification("Welcome back, Ann", "");

        OpenFeint.signOut();
    }
}
