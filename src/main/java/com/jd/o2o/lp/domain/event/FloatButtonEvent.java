package com.jd.o2o.lp.domain.event;

/**
 * Shows or hides the floating bubble of the grab list.
 */
public class FloatButtonEvent {
	private final boolean show;

	private FloatButtonEvent(boolean show) {
		this.show = show;
	}

	public boolean isShow() {
		return show;
	}

	public static class Builder {
		/**
		 * Defaults to false, so a Builder without isShow hides the bubble.
		 */
		private boolean show;

		public Builder isShow(boolean show) {
			this.show = show;
			return this;
		}

		public FloatButtonEvent build() {
			return new FloatButtonEvent(show);
		}
	}
}
