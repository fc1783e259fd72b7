// Stand-in for the OpenFeint SDK's achievement, answered from the service's memory in OpenFeint:
// the game's declared achievements and the signed-in player's progress on them.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request runs its callback before returning, reading and writing the static maps in
 * OpenFeint, whereas the OpenFeint SDK sends the request to its servers and calls back once they
 * answer.
 */
public class Achievement {
    private final String id;
    public String title;
    public String description;
    public int gamerscore;
    public float percentComplete;
    public boolean isUnlocked;

    public Achievement() {
        this(null);
    }

    public Achievement(String id) {
        this.id = id;
    }

    public String resourceID() {
        return id;
    }

    public abstract static class LoadCB {
        public abstract void onSuccess();

        public abstract void onFailure(String exceptionMessage);
    }

    public abstract static class UnlockCB {
        public abstract void onSuccess(boolean newUnlock);

        public abstract void onFailure(String exceptionMessage);
    }

    public abstract static class UpdateProgressionCB {
        public abstract void onSuccess(boolean isComplete);

        public abstract void onFailure(String exceptionMessage);
    }

    public abstract static class ListCB {
        public abstract void onSuccess(List<Achievement> achievements);

        public abstract void onFailure(String exceptionMessage);
    }

    public void load(LoadCB cb) {
        String problem = problem();
        if (problem != null) {
            cb.onFailure(problem);
            return;
        }
        fill();
        cb.onSuccess();
    }

    public void unlock(UnlockCB cb) {
        String problem = problem();
        if (problem != null) {
            cb.onFailure(problem);
            return;
        }
        boolean newUnlock = progress().getOrDefault(id, 0f) < 100;
        progress().put(id, 100f);
        cb.onSuccess(newUnlock);
    }

    /** Keeps the player's furthest progress, so an unlocked achievement stays unlocked. */
    public void updateProgression(float percent, UpdateProgressionCB cb) {
        String problem = problem();
        if (problem != null) {
            cb.onFailure(problem);
            return;
        }
        float kept = Math.max(percent, progress().getOrDefault(id, 0f));
        progress().put(id, kept);
        cb.onSuccess(kept >= 100);
    }

    public static void list(ListCB cb) {
        if (OpenFeint.getCurrentUser() == null) {
            cb.onFailure(OpenFeint.NO_PLAYER);
            return;
        }
        List<Achievement> all = new ArrayList<Achievement>();
        for (String id : OpenFeint.achievements.keySet()) {
            Achievement achievement = new Achievement(id);
            achievement.fill();
            all.add(achievement);
        }
        cb.onSuccess(all);
    }

    /** Why a request on this achievement fails, or null when it can go ahead. */
    private String problem() {
        if (OpenFeint.getCurrentUser() == null) {
            return OpenFeint.NO_PLAYER;
        }
        return OpenFeint.achievements.containsKey(id) ? null : "The game has no achievement " + id;
    }

    /** The signed-in player's progress on each achievement. */
    private static Map<String, Float> progress() {
        return OpenFeint.progress.computeIfAbsent(OpenFeint.getCurrentUser().userID(), user -> new HashMap<String, Float>());
    }

    private void fill() {
        Achievement declared = OpenFeint.achievements.get(id);
        title = declared.title;
        description = declared.description;
        gamerscore = declared.gamerscore;
        percentComplete = progress().getOrDefault(id, 0f);
        isUnlocked = percentComplete >= 100;
    }
}
