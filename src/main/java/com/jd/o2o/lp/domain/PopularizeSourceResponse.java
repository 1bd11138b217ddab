/*
 * Response for the daily promotion report, where result holds one PopularizeDay per date with
 * reward money, install total and ranking.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.parcel.AbstractParcelable;

import java.util.List;

public class PopularizeSourceResponse extends HttpResponse {

	/**
	 * {"result":[{"popularizeDate":"2015-06-24","rewardMoney":7.2,"installTotal":11,"ranking":5}],"code":0,"msg":"SUCCEEDED"}
	 * 推广报表
	 */

	public List<PopularizeDay> result;

	public static class PopularizeDay extends AbstractParcelable {
		public String popularizeDate;
		public double rewardMoney;
		public long installTotal;
		public int ranking;
	}

}
