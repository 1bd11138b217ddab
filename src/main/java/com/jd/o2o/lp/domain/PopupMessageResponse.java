/*
 * Response for a pop-up message, where result is a PopupMessageEntity whose string fields mirror
 * the JSON keys documented below.
 */
package com.jd.o2o.lp.domain;

public class PopupMessageResponse extends HttpResponse {
	/**
	 * { "result":{
	 * "msgContent":"消息内容",//仅文本方式需要
	 * "msgPageImg":"消息页面图片",//仅图片方式需要"
	 * "msgCoverImg":"消息缩略图和标题",//仅图片方式要提供"
	 * "msgForm":"texttip/imgtip",//对应两种方式,弹窗提示和图片，需要APP端对应展示
	 * 
	 * "msgLink":"消息链接",//如果有链接请求不为空,否则为空,如果为空,只需提供关闭按钮,如果为外部链接提供关闭和跳转按钮,如果为内部
	 * 页面，只提供页面按钮
	 * 
	 * "sendTime":"发送时间,系统创建时间,精确到秒",
	 * "msgTitle":"消息标题",
	 * "msgId":"消息ID，每一条消息的唯一标识，用于保证APP重复显示这条消息" },"code":"0","msg":"" }
	 * */

	public PopupMessageEntity result;

	public static class PopupMessageEntity {
		public String msgContent;
		public String msgPageImg;
		public String msgCoverImg;
		/**
		 * Selects the display style, texttip or imgtip per the documented JSON. The chosen style
		 * decides whether msgContent or the image fields are expected to be filled.
		 */
		public String msgForm;
		public String msgLink;
		public String sendTime;
		public String msgTitle;
		public String msgId;
	}

}
