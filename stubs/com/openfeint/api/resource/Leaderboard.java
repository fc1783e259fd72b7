// Stand-in for the OpenFeint SDK's leaderboard, answered from the service's memory in OpenFeint.
// A leaderboard's id is a number written as a string.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Leaderboard {
    private final String id;

    public Leaderboard(String id) {
        this.id = id;
    }

    public abstract static class GetScoresCB {
        public abstract void onSuccess(List<Score> scores);

        public abstract void onFailure(String exceptionMessage);
    }

    public abstract static class GetUserScoreCB {
        public abstract void onSuccess(Score score);

        public abstract void onFailure(String exceptionMessage);
    }

    public void getScores(GetScoresCB cb) {
        String problem = problem();
        if (problem != null) {
            cb.onFailure(problem);
        } else {
            cb.onSuccess(ranked());
        }
    }

    public void getUserScore(User user, GetUserScoreCB cb) {
        String problem = problem();
        if (problem != null) {
            cb.onFailure(problem);
            return;
        }
        Score best = null;
        for (Score score : ranked()) {
            if (score.user.userID().equals(user.userID())) {
                best = score;
            }
        }
        cb.onSuccess(best);
    }

    /** Why a request on this leaderboard fails, or null when it can go ahead. */
    String problem() {
        if (OpenFeint.getCurrentUser() == null) {
            return OpenFeint.NO_PLAYER;
        }
        return number() == null ? "No leaderboard has the id " + id : null;
    }

    Long number() {
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The players' best scores on this leaderboard, best first, ranked from 1. */
    private List<Score> ranked() {
        Map<String, Score> board = OpenFeint.bestScores.get(number());
        List<Score> scores = new ArrayList<Score>(board == null ? Collections.<Score>emptyList() : board.values());
        scores.sort((a, b) -> Long.compare(b.score, a.score));
        for (int i = 0; i < scores.size(); i++) {
            scores.get(i).rank = i + 1;
        }
        return scores;
    }
}
