/*
 * Checks what OpenFeintPlugin sends to Unity for each entry point by reading the "Unity" log lines
 * that the UnityPlayer stub writes for every UnitySendMessage. It also reads the "OpenFeint" and
 * "OpenFeintPlugin" tags and Robolectric's toast record. setUp declares two achievements and runs
 * Init before each test, and tearDown signs out any player a test leaves signed in. Payloads join
 * fields with ^ and list entries with |; a score entry reads leaderboard^name^score^rank^display
 * text.
 */
package com.garnoto.openfeint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.ui.Dashboard;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each test signs in its own player and uses its own leaderboards, as OpenFeint's service keeps all. */
@RunWith(RobolectricTestRunner.class)
public class OpenFeintPluginTest {
    /** OpenFeintPlugin keeps the first activity for the life of the process, so the tests share it. */
    private static Activity activity;

    @Before
    public void setUp() {
        // The static field outlives each test, so the activity is built and handed to UnityPlayer
        // only on the first setUp.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = activity;
        }
        // Declaring again on each run only replaces the entries under the same ids, and the
        // LinkedHashMap keeps their first order, so GetAchievements lists win before coins.
        OpenFeint.declareAchievement("win", "First ^Win|", "Win once", 10);
        OpenFeint.declareAchievement("coins", "Coins", "Find every coin", 25);
        OpenFeintPlugin.Init(new OpenFeintSettings(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @After
    public void tearDown() {
        // Signing out with nobody signed in would hand a null user to the delegate, so it is
        // skipped.
        if (OpenFeint.getCurrentUser() != null) {
            OpenFeint.signOut();
        }
    }

    /** The payload of the last message that "OpenFeintAndroidManager" got for method, or null. */
    private static String sent(String method) {
        // The loop keeps overwriting payload, so the last matching line wins; null means no such
        // message was logged. The trailing ": " in the prefix stops OnSubmitScore from also
        // matching OnSubmitScoreFailed lines.
        String payload = null;
        String prefix = "OpenFeintAndroidManager." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                payload = item.msg.substring(prefix.length());
            }
        }
        return payload;
    }

    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void initSetsOrientationAndSignInSendsLogin() {
        OpenFeintPlugin.Init(new OpenFeintSettings(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        OpenFeint.signIn("u1", "Ann^B|C");
        // The ^ and | in the name come through as spaces, so the payload keeps exactly two fields.
        assertEquals("u1^Ann B C", sent("OnUserLogin"));
    }

    @Test
    public void signOutSendsLogout() {
        OpenFeint.signIn("u2", "Bo");
        OpenFeint.signOut();
        assertEquals("u2^Bo", sent("OnUserLogout"));
    }

    @Test
    public void launchesOpenEachPageAndClosingIsSent() {
        OpenFeintPlugin.LaunchDashboard();
        assertEquals("Dashboard shows home", lastLog("OpenFeint"));
        OpenFeintPlugin.LaunchLeaderboards();
        assertEquals("Dashboard shows leaderboards", lastLog("OpenFeint"));
        OpenFeintPlugin.LaunchAchievements();
        assertEquals("Dashboard shows achievements", lastLog("OpenFeint"));
        OpenFeintPlugin.LaunchDashboardWithLeaderboardID("3");
        assertEquals("Dashboard shows leaderboard 3", lastLog("OpenFeint"));
        // Four opens have each sent OnDashboardAppear with an empty payload, but no close has run
        // yet, so there is no disappear message.
        assertEquals("", sent("OnDashboardAppear"));
        assertNull(sent("OnDashboardDisappear"));
        Dashboard.close();
        assertEquals("", sent("OnDashboardDisappear"));
    }

    @Test
    public void inGameNotificationShowsWithAndWithoutIcon() {
        OpenFeintPlugin.InGameNotification("Hello", "");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        OpenFeintPlugin.InGameNotification("Trophy!", "trophy.png");
        assertEquals("Trophy!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitScoreTellsNewBestLowerAndNoPlayer() {
        OpenFeint.signIn("u5", "Eve");
        OpenFeintPlugin.SubmitScore("5", 100);
        // The first score on leaderboard 5 is this player's best, so true; 50 is below the kept
        // 100, so false.
        assertEquals("5^true", sent("OnSubmitScore"));
        OpenFeintPlugin.SubmitScore("5", 50);
        assertEquals("5^false", sent("OnSubmitScore"));
        OpenFeint.signOut();
        OpenFeintPlugin.SubmitScore("5", 200);
        // With nobody signed in, the failure payload carries the stub's NO_PLAYER text.
        assertEquals("5^No player is signed in", sent("OnSubmitScoreFailed"));
    }

    @Test
    public void submitHighScoreKeepsDisplayTextAndNotifiesUnlessSilent() {
        OpenFeint.signIn("u6", "Flo");
        OpenFeintPlugin.SubmitHighScore(300, "300 pts", "6", false);
        assertEquals("6^true", sent("OnSubmitHighScore"));
        // The submission is not silent, so a notification toast shows the display text.
        assertEquals("300 pts", ShadowToast.getTextOfLatestToast());
        OpenFeintPlugin.SubmitHighScore(400, "", "6", true);
        // Still one toast, because the silent submission showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        OpenFeintPlugin.GetTopScoresFromLeaderboardId("6");
        // 400 replaced 300 as Flo's best; with an empty display text, the entry ends with 400, the
        // score itself.
        assertEquals("6^Flo^400^1^400", sent("OnGetTopScoresFromLeaderboardId"));
        OpenFeintPlugin.SubmitHighScore(1, "one", "six", true);
        assertEquals("six^No leaderboard has the id six", sent("OnSubmitHighScoreFailed"));
    }

    @Test
    public void topScoresListBestFirstEmptyAndUnknownBoard() {
        OpenFeint.signIn("u7a", "Ann");
        OpenFeintPlugin.SubmitScore("7", 10);
        OpenFeint.signOut();
        OpenFeint.signIn("u7b", "Bea");
        OpenFeintPlugin.SubmitScore("7", 30);
        OpenFeintPlugin.GetTopScoresFromLeaderboardId("7");
        // Ranked by score, not by order of submission: Bea's 30 is rank 1 and Ann's earlier 10 is
        // rank 2.
        assertEquals("7^Bea^30^1^30|7^Ann^10^2^10", sent("OnGetTopScoresFromLeaderboardId"));
        OpenFeintPlugin.GetTopScoresFromLeaderboardId("70");
        // 70 is a valid number with no scores yet, so this is a success with an empty payload
        // rather than a failure.
        assertEquals("", sent("OnGetTopScoresFromLeaderboardId"));
        OpenFeintPlugin.GetTopScoresFromLeaderboardId("x");
        assertEquals("x^No leaderboard has the id x", sent("OnGetTopScoresFromLeaderboardIdFailed"));
    }

    @Test
    public void userScoreOnlyForSignedInPlayer() {
        OpenFeint.signIn("u8", "Cy");
        OpenFeintPlugin.SubmitScore("8", 40);
        OpenFeintPlugin.GetUserScoreFromLeaderboardId("u8", "8");
        assertEquals("8^Cy^40^1^40", sent("OnGetUserScoreFromLeaderboardId"));
        OpenFeintPlugin.GetUserScoreFromLeaderboardId("u8", "80");
        // u8 has no score on board 80, so the payload is empty.
        assertEquals("", sent("OnGetUserScoreFromLeaderboardId"));
        OpenFeintPlugin.GetUserScoreFromLeaderboardId("u8", "q");
        assertEquals("q^No leaderboard has the id q", sent("OnGetUserScoreFromLeaderboardIdFailed"));
        OpenFeint.signOut();
        // Counts taken before the call, to prove afterwards that it sent nothing to Unity and left
        // no request pending.
        int messages = ShadowLog.getLogsForTag("Unity").size();
        // Reads a private static field of the plugin by name, so renaming _mapLeaderboard breaks
        // this test.
        Map pending = ReflectionHelpers.getStaticField(OpenFeintPlugin.class, "_mapLeaderboard");
        int requests = pending.size();
        OpenFeintPlugin.GetUserScoreFromLeaderboardId("u8", "8");
        assertEquals("GetUserScoreFromLeaderboardId() User Not Found!", lastLog("OpenFeintPlugin"));
        assertEquals(messages, ShadowLog.getLogsForTag("Unity").size());
        assertEquals(requests, pending.size());
    }

    @Test
    public void isAchievementUnlockedBeforeAfterAndUndeclared() {
        OpenFeint.signIn("u9", "Di");
        OpenFeintPlugin.IsAchievementUnlocked("win");
        assertEquals("win^false", sent("OnIsAchievementUnlocked"));
        OpenFeintPlugin.UnlockAchievement("win");
        OpenFeintPlugin.IsAchievementUnlocked("win");
        assertEquals("win^true", sent("OnIsAchievementUnlocked"));
        OpenFeintPlugin.IsAchievementUnlocked("nope");
        assertEquals("nope^The game has no achievement nope", sent("OnIsAchievementUnlockedFailed"));
    }

    @Test
    public void unlockAchievementAndNoPlayer() {
        OpenFeint.signIn("u10", "Ed");
        OpenFeintPlugin.UnlockAchievement("win");
        // true because this player had not unlocked win before.
        assertEquals("win^true", sent("OnUnlockAchievement"));
        OpenFeint.signOut();
        OpenFeintPlugin.UnlockAchievement("win");
        assertEquals("win^No player is signed in", sent("OnUnlockAchievementFailed"));
    }

    @Test
    public void updateAchievementReportsProgressAndUnlocksAtHundred() {
        OpenFeint.signIn("u11", "Fay");
        OpenFeintPlugin.UpdateAchievement("coins", 40);
        // Progress is written with six decimals, so 40 becomes 40.000000.
        assertEquals("coins^40.000000", sent("OnUpdateAchievement"));
        OpenFeintPlugin.UpdateAchievement("coins", 100);
        assertEquals("coins^100.000000", sent("OnUpdateAchievement"));
        // The stub keeps the higher of old and new progress, so dropping back to 40 leaves coins
        // unlocked.
        OpenFeintPlugin.UpdateAchievement("coins", 40);
        OpenFeintPlugin.IsAchievementUnlocked("coins");
        assertEquals("coins^true", sent("OnIsAchievementUnlocked"));
        OpenFeintPlugin.UpdateAchievement("nope", 10);
        assertEquals("nope^The game has no achievement nope", sent("OnUpdateAchievementFailed"));
    }

    @Test
    public void getAchievementsListsEveryDeclaredOneAndNeedsAPlayer() {
        OpenFeint.signIn("u12", "Gil");
        OpenFeintPlugin.UpdateAchievement("coins", 50);
        OpenFeintPlugin.GetAchievements();
        // Every declared achievement is listed with this player's progress: win at 0 since u12
        // never touched it, and coins at the 50 just set. The title's ^ and | become spaces.
        assertEquals("win^First  Win ^Win once^10^0.000000|coins^Coins^Find every coin^25^50.000000",
                sent("OnGetAchievements"));
        OpenFeint.signOut();
        OpenFeintPlugin.GetAchievements();
        // Unlike the other failures, this payload has no id, only the message.
        assertEquals("No player is signed in", sent("OnGetAchievementsFailed"));
    }

    @Test
    public void getAchievementByIdAndUndeclared() {
        OpenFeint.signIn("u13", "Hal");
        OpenFeintPlugin.GetAchievementById("coins");
        // A fresh player, so coins shows 0 progress.
        assertEquals("coins^Coins^Find every coin^25^0.000000", sent("OnGetAchievementById"));
        OpenFeintPlugin.GetAchievementById("nope");
        assertEquals("nope^The game has no achievement nope", sent("OnGetAchievementByIdFailed"));
    }
}
