/*
 * Response for a scanned delivery: result is a ScanTask holding order, price, coordinate and
 * status fields, and getTask turns it into an AlreadyTaskResponse.Task.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class ScanDeliveryResponse extends HttpResponse {

	public ScanTask result;

	public static class ScanTask implements Serializable {
		private static final long serialVersionUID = 8714838712289964937L;
		public long taskId;
		public long deliveryOrderId;
		public String taskNo;
		public double orderDiscountMoney;
		public double orderBuyerPayment;
		public double orderSellerPrice;
		public double buyerLongitude;
		public double buyerLatitude;
		public int taskStatus;
		public String taskStatusMsg;
		public String updateTime;
		public String bonus;
		public long restTime;
		public String deliveryOrderNo;
		public String deliveryRemark;
		public String deliveryBillNo;
		public String srcOrderNo;
		public String sourceSysId;
		public boolean isNeedVerify;
		public String orderPayType;
		public String orderNo;
		public String cityId;
		public AlreadyTaskResponse.Task task;

		/**
		 * Builds the Task lazily on the first call by copying fields one by one, then returns that
		 * same instance on every later call. Changes made to this ScanTask afterwards are
		 * therefore not reflected. If task is already non-null, for example because the response
		 * JSON supplied it, that object is returned untouched and nothing is copied. Any field
		 * that should carry over has to be assigned here explicitly.
		 */
		public AlreadyTaskResponse.Task getTask() {
			if (task == null) {
				task = new AlreadyTaskResponse.Task();
				task.taskId = this.taskId;
				task.deliveryOrderId = this.deliveryOrderId;
				task.taskNo = this.taskNo;
				task.orderDiscountMoney = this.orderDiscountMoney;
				task.orderBuyerPayment = this.orderBuyerPayment;
				task.orderSellerPrice = this.orderSellerPrice;
				task.buyerLongitude = this.buyerLongitude;
				task.buyerLatitude = this.buyerLatitude;
				task.taskStatus = this.taskStatus;
				task.taskStatusMsg = this.taskStatusMsg;
				task.updateTime = this.updateTime;
				task.bonus = this.bonus;
				task.restTime = this.restTime;
				task.deliveryOrderNo = this.deliveryOrderNo;
				task.deliveryRemark = this.deliveryRemark;
				task.deliveryBillNo = this.deliveryBillNo;
				task.srcOrderNo = this.srcOrderNo;
				task.sourceSysId = this.sourceSysId;
				task.isNeedVerify = this.isNeedVerify;
				task.orderNo = this.orderNo;
				task.cityId = this.cityId;
			}
			return task;
		}
	}

}
