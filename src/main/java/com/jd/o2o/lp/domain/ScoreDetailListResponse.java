/*
 * Response listing score records, each holding a rule name, creation time, delivery order number
 * and score, all as strings.
 */
package com.jd.o2o.lp.domain;

import java.util.List;

public class ScoreDetailListResponse extends HttpResponse {
	public List<OrderScore> result;

	public static class OrderScore {
		// 积分规则名称
		public String ruleName;
		// 创建时间
		public String createTime;
		// 配送单号
		public String deliveryOrderNo;
		// 增加积分
		public String score;
	}
}
