/*
 * Push notification payload whose type code is derived from its title through the nested
 * MessagePushEnum, which also supplies a title from the code when none is set. Every lookup scans
 * the constants in declaration order, so a label shared by two constants resolves to the earlier
 * one.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.utils.StringUtils;

import java.io.Serializable;

public class PushMessage implements Serializable {

	private static final long serialVersionUID = 5104059984572242561L;

	public String desc;
	// 推送类型
	public int pushType;
	public String pushTime;
	public String deliveryOrderNo;
	public String deliveryTaskNo;
	// 推送内容title
	public String pushTitle;

	public PushMessage(String desc, String pushTitle) {
		super();
		this.desc = desc;
		this.pushTitle = pushTitle;
		// Derived from the title. A blank or unmatched title gives -1, and "已取消" gives 50 because
		// ORDER_CANCEL is declared before SET_CITY, which has the same label.
		pushType = MessagePushEnum.getPushCodeByMsg(pushTitle);
	}

	public String getPushTitle() {
		// Falls back to the enum label for pushType when the title is blank. When pushType is -1,
		// no constant matches, so the fallback is the empty string.
		return StringUtils.isBlank(pushTitle) ? MessagePushEnum
				.getPushTitleByType(pushType) : pushTitle;
	}

	public static enum MessagePushEnum {

		ORDER_WAITING_GRAP(10, "待抢单"),
		ORDER_GRAP(20, "已抢单"),
		ORDER_DISTRIBUTE(25, "后台配单"),
		AUTOALLOC_ORDER(28, "自动派单"),
		ORDER_RECEIVE(30, "已收单"),
		ORDER_SEND(40, "已完成"),
		ORDER_CANCEL(50, "已取消"),
		SET_CITY(100, "已取消");

		private int code;
		private String msg;

		private MessagePushEnum(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public static MessagePushEnum getPushEnumByMsg(String msg) {
			if (!StringUtils.isBlank(msg)) {
				for (MessagePushEnum mpe : MessagePushEnum.values()) {
					if (mpe.msg.equals(msg)) {
						return mpe;
					}
				}
			}
			return null;
		}

		public static int getPushCodeByMsg(String msg) {
			if (!StringUtils.isBlank(msg)) {
				for (MessagePushEnum e : MessagePushEnum.values()) {
					if (e.msg.equals(msg)) {
						return e.code;
					}
				}
			}
			return -1;
		}

		/**
		 * Treats -1, the value getPushCodeByMsg returns when nothing matches, as absent and
		 * returns null at once; any other unmatched code also yields null.
		 */
		public static MessagePushEnum getPushEnumByCode(int code) {
			if (code == -1) {
				return null;
			}
			for (MessagePushEnum mpe : MessagePushEnum.values()) {
				if (mpe.code == code) {
					return mpe;
				}
			}
			return null;
		}

		public static String getPushTitleByType(int type) {
			if (!StringUtils.isBlank(String.valueOf(type))) {
				for (MessagePushEnum e : MessagePushEnum.values()) {
					if (e.code == type) {
						return e.msg;
					}
				}
			}
			return "";
		}
	}

}
