/*
 * Response whose result carries only a single long lastUpdatedTime value.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/***
 * 快递员动态源的响应结果实体
 */
public class RecordActionResponse extends HttpResponse {
	public RecordActionResult result;

	/** 快递员动态源结果集 */
	public static class RecordActionResult implements Serializable {

		private static final long serialVersionUID = -1190609959138439034L;

		public long lastUpdatedTime;

	}
}
