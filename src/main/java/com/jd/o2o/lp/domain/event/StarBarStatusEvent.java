package com.jd.o2o.lp.domain.event;

/**
 * The courier's star level and score, once loaded.
 */
public class StarBarStatusEvent {
	private final int level;
	/**
	 * level is a star count; score is carried as text, unparsed.
	 */
	private final String score;

	public StarBarStatusEvent(int level, String score) {
		this.level = level;
		this.score = score;
	}

	public int getLevel() {
		return level;
	}

	public String getScore() {
		return score;
	}
}
