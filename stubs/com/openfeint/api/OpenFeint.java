// Stand-in for the OpenFeint SDK's entry point and, in memory, for the OpenFeint service: the
// signed-in player, the game's achievements with each player's progress, and each player's best
// score on each leaderboard. In the real service the player signs in and out in its own screens
// and the game's developer declares achievements on its site; here signIn, signOut and
// declareAchievement stand for them.
package com.openfeint.api;

import android.app.Activity;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OpenFeint {
    public static final String NO_PLAYER = "No player is signed in";
    /** The game's achievements by id, in the order they were declared. */
    public static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
    /** Each player's progress: userID to achievement id to percent complete. */
    public static final Map<String, Map<String, Float>> progress = new HashMap<String, Map<String, Float>>();
    /** Each player's best score: leaderboard id to userID to score, first players first. */
    public static final Map<Long, Map<String, Score>> bestScores = new HashMap<Long, Map<String, Score>>();

    private static Activity activity;
    private static OpenFeintDelegate delegate;
    private static CurrentUser currentUser;

    public static void initialize(Activity activity, OpenFeintSettings settings, OpenFeintDelegate delegate) {
        OpenFeint.activity = activity;
        OpenFeint.delegate = delegate;
        Object orientation = settings.settings.get("RequestedOrientation");
        if (orientation != null) {
            activity.setRequestedOrientation((Integer) orientation);
        }
    }

    public static void signIn(String userID, String name) {
        currentUser = new CurrentUser(userID, name);
        delegate.userLoggedIn(currentUser);
    }

    public static void signOut() {
        User user = currentUser;
        currentUser = null;
        delegate.userLoggedOut(user);
    }

    public static void declareAchievement(String id, String title, String description, int gamerscore) {
        Achievement achievement = new Achievement(id);
        achievement.title = title;
        achievement.description = description;
        achievement.gamerscore = gamerscore;
        achievements.put(id, achievement);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static OpenFeintDelegate getDelegate() {
        return delegate;
    }

    public static CurrentUser getCurrentUser() {
        return currentUser;
    }
}
