package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * The courier's star level and total score.
 */
public class ScoreAndLevelResponse extends HttpResponse {

	public ScoreAndLevel result;

	public static class ScoreAndLevel implements Serializable {
		public String levelNo;
		public String scoreTotal;
	}

	/**
	 * A level as the server names it, and the stars it shows.
	 */
	public enum StarLevel {
		/**
		 * levelName is the server's levelNo string; levelScore is the star count, 0 to 5, equal to
		 * the name's number.
		 */
		LEVEL_0("0", 0), LEVEL_1("1", 1), LEVEL_2("2", 2), LEVEL_3("3", 3), LEVEL_4("4", 4), LEVEL_5("5", 5);

		private final String levelName;
		private final int levelScore;

		StarLevel(String levelName, int levelScore) {
			this.levelName = levelName;
			this.levelScore = levelScore;
		}

		public String getLevelName() {
			return levelName;
		}

		public int getLevelScore() {
			return levelScore;
		}
	}
}
