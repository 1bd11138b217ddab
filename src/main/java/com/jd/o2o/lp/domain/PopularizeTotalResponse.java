/*
 * Response for the promotion summary, where result is a single PopularizeRewardSummaryDTO with
 * today's reward, install and register counts, ranking and total reward.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.parcel.AbstractParcelable;

public class PopularizeTotalResponse extends HttpResponse {

	/**
	 * {"result":{"todayRewardMoney":33.7,"installNum":0,"registerNum":3,
	 * "totalReward":13.5,"rewardRanking":3}
	 * ,"code":0,"msg":""} 历史报表信息
	 */

	public PopularizeRewardSummaryDTO result;

	public static class PopularizeRewardSummaryDTO extends
			AbstractParcelable {
		public double todayRewardMoney;
		public int installNum;
		public int registerNum;
		public int rewardRanking;
		public float totalReward;
	}

}
