/*
 * Response for one day's income: result carries the day's total and reward amount, a list of
 * per-order income entries and a list of reward items shown under rewardTitle.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class ProxyDayIncomeResponse extends HttpResponse {
	public ProxyDayIncomeResult result;

	public static class ProxyDayIncomeResult implements Serializable {
		private static final long serialVersionUID = -1487807783921620813L;
		public double total;
		public double rewardAmount;
		public List<ProxyIncomeVO> incomeList;
		public String rewardTitle;
		public List<GeneralizeReward> harvestList;
	}

	public static class ProxyIncomeVO implements Serializable {
		private static final long serialVersionUID = -7024951839581691202L;
		/** 1 抢单 2 投递成功 3 补拍费 4 大件费 5 拾货点搬运费 6 第一公里补贴 7 收件单 8 罚款 */
		public int type;
		public double money;
		public String deliveryNo;

		public double orderBuyerPrice;
		public double orderSellerPrice;
		public double differenceAmount;
	}

	public static class GeneralizeReward implements Serializable {
		private static final long serialVersionUID = -8383750331192221377L;
		public String harvestTitle;
		/**
		 * Held as a string, unlike the numeric amounts in the other classes, so it is shown
		 * exactly as received.
		 */
		public String harvestAmount;
	}

}
