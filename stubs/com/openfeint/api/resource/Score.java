// Stand-in for the OpenFeint SDK's score; submitTo keeps each player's best in OpenFeint's memory.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.LinkedHashMap;
import java.util.Map;

public class Score {
    public long score;
    public String displayText;
    public int rank;
    public User user;
    public long leaderboardId;

    public Score(long score) {
        this.score = score;
    }

    public abstract static class SubmitToCB {
        public abstract void onSuccess(boolean newHighScore);

        public abstract void onFailure(String exceptionMessage);
    }

    /**
     * Calls cb before returning, from OpenFeint's maps, whereas the OpenFeint SDK calls back only
     * after its servers answer.
     */
    public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
        String problem = leaderboard.problem();
        if (problem != null) {
            cb.onFailure(problem);
            return;
        }
        user = OpenFeint.getCurrentUser();
        leaderboardId = leaderboard.number();
        if (displayText == null) {
            displayText = Long.toString(score);
        }
        Map<String, Score> board = OpenFeint.bestScores.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<String, Score>());
        Score best = board.get(user.userID());
        boolean newHighScore = best == null || score > best.score;
        if (newHighScore) {
            board.put(user.userID(), this);
        }
        cb.onSuccess(newHighScore);
    }
}
