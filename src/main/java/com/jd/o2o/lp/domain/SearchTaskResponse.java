/*
 * Response for a task search, where result is a list of Task entries with status, payment type and
 * a DeliveryOrderExtendVO holding the order's money figures.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class SearchTaskResponse extends HttpResponse {
	public List<Task> result;

	public static class Task implements Serializable {
		private static final long serialVersionUID = -1604223372334476232L;
		/** 订单金额信息 */
		public DeliveryOrderExtendVO deliveryOrderExtendVO;
		/** 配送任务的状态 */
		public int taskStatus;
		/** 任务状态描述 */
		public String taskStatusMsg;
		/** 配送任务ID */
		public long deliveryOrder;
		/** 配送任务单号 */
		public String taskNo;
		/** 订单支付方式  0:即付  1:到付*/
		public int orderPayType;
		/** 服务支付提示 */
		public String orderPaymentMsg;
		/***
		 * 更新时间
		 */
		public String updateTime;
	}

	/**
	 * A separate type from TaskOrderListResponse.DeliveryOrderExtendVO despite the shared name.
	 * This one also carries the discount and the buyer payment, not just the total.
	 */
	public static class DeliveryOrderExtendVO implements Serializable {
		private static final long serialVersionUID = 1515832255557628955L;
		/** 订单总价 (到付) * */
		public double orderTotalMoney;
		/** 订单折扣金额 (买家承担的一部分.) * */
		public double orderDiscountMoney;
		/** 订单配送费.(买家实际支付的配送费. 即商家承担的一部分.) * */
		public double orderBuyerPayment;
	}

}
