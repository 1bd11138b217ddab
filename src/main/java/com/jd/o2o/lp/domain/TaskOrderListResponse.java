/*
 * Response listing task orders: each TaskOrder groups a list of DeliveryOrder entries. Each
 * delivery order carries its status, shipper and buyer addresses with coordinates, timing and
 * money fields, plus an extension holding the order total.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class TaskOrderListResponse extends HttpResponse {
	public List<TaskOrder> result;

	public static class TaskOrder implements Serializable {
		private static final long serialVersionUID = -7120457986894995257L;
		public long id;
		/**
		 * An int flag, not a boolean. DeliveryOrder has its own isEmergency, so the task-level and
		 * order-level values are read separately.
		 */
		public int isEmergency;
		public String taskNo;
		public List<DeliveryOrder> deliveryOrderList;
	}

	public static class DeliveryOrder implements Serializable {
		private static final long serialVersionUID = 8944926143314432471L;
		public long id;
		/** 配送单id */
		public long deliveryOrderId;
		/** 配送单号 */
		public String deliveryOrderNo;
		/** 配送类型 1:流单 2:定时达 3补*/
		public int deliveryType;
		/** 补贴(展示在客户端带小数点、不需要货币单位) */
		public String bonus;
		/** 配送剩余时间 */
		public long restTime;
		/** 配送状态（0 已提交,10等待抢单,11抢单失败,12第一次抢单,25取货中,20取货成功,30收单成功,35投递成功,40等待填写快递单号） */
		public int deliveryStatus;
		/** 是否加急 */
		public int isEmergency;
		/** 商家名称 */
		public String shipperName;
		/** 商家取货地址 */
		public String shipperAddress;
		/** 商家取货地址的纬度 * */
		public double shipperLatitude;
		/** 商家取货地址的经度 * */
		public double shipperLongitude;
		/** 配送目的地地址 */
		public String buyerAddress;
		/** 配送目的地地址的纬度 * */
		public double buyerLatitude;
		/** 配送目的地地址的经度 * */
		public double buyerLongitude;
		/** 配送目的地简单地址,建议使用 * */
		public String buyerSimpleAddress;
		/** 城市编码 * */
		public String cityId;
		/***
		 * 下单时间，毫秒
		 */
		public long orderGenerateTime;
		/***
		 * 是否是经济单
		 */
		public String bizType;

		/***
		 * 配送业务类型: 快递 生鲜 图书音像 大家电 平台预授权 养车 买药 电瓶 同城配送 地产
		 */
		public String bizTypeDes;

		/***
		 * 保费信息
		 */
		public String premiumAmount;

		/***
		 * 扩展项
		 */
		public DeliveryOrderExtendVO deliveryOrderExtendVO;
	}

	/**
	 * Distinct from SearchTaskResponse.DeliveryOrderExtendVO and holding only orderTotalMoney, so
	 * the two types cannot be swapped for each other.
	 */
	public static class DeliveryOrderExtendVO implements Serializable {
		private static final long serialVersionUID = -4923494044230146881L;

		/** 订单总价 (到付)(展示在客户端带小数点、不需要货币单位) */
		public double orderTotalMoney;
	}

	/**
	 * Plain pair of doubles. Nothing in this class ties x and y to the latitude and longitude
	 * fields of DeliveryOrder.
	 */
	public static class Point implements Serializable {
		private static final long serialVersionUID = -3904115853569285446L;
		public double x;
		public double y;
	}
}
