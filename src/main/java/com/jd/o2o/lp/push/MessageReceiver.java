/*
 * Handles the push SDK's receiver callbacks for registration, tags, shown and clicked
 * notifications, and text messages, with most of them only logging through show. Text messages are
 * the main path: a JSON payload carrying pushKeyEnumKey goes to handleTypeMessage, which parses it
 * by type code and either stores grab-limit data in the app session or posts an event on the
 * shared EventBus. Any other payload is saved as a Message record when push is enabled and a user
 * is logged in. The static isRegisterEventBus flag makes only the first instance that sees a
 * logged-in user register itself on the bus.
 */
package com.jd.o2o.lp.push;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.CombOrderPush;
import com.jd.o2o.lp.domain.GrabLimitResponse;
import com.jd.o2o.lp.domain.PushMessage;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.Message;
import com.jd.o2o.lp.domain.event.CombinePushEvent;
import com.jd.o2o.lp.domain.event.NormalMsgEvent;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.EventBusManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	/**
	 * Tag for the debug log lines written by show.
	 */
	public static final String LogTag = "TPushReceiver";
	/**
	 * Type code matched as the normal-message case in handleTypeMessage.
	 */
	public static final int PUSH_TYPE=50;
	private AppPrefs appPrefs;
	/**
	 * Static, so it is shared by every receiver instance; the shown code only ever turns it from
	 * false to true.
	 */
	private static boolean isRegisterEventBus=false;
	/**
	 * The same bus instance is used to register this receiver and to post push events.
	 */
	private EventBus eventBus=EventBusManager.getInstance();
	private MediaPlayer player = null;
	/**
	 * Only logs the text; context is not used.
	 */
	private void show(Context context, String text) {
		L.d(LogTag, text);
	}

	/**
	 * Called from onNotifactionShowedResult with the shown notification's content and acts only
	 * while a user is logged in; a parse failure is logged, not thrown.
	 */
	public void onReceivePushMessage(Context context, String content, String title) {
		if(User.currentUser().isLoggedIn()){
			if(!isRegisterEventBus){
				eventBus.register(this);
				isRegisterEventBus=!isRegisterEventBus;
			}
			if(User.currentUser().isLoggedIn()){
				try {
					if(!StringUtils.isBlank(content)){
						Map<String, Object> map=RestUtil.parseAs(Map.class, content);
						if(map!=null){
							map.isEmpty();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					L.e("", e);
				}
			}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	    // Logging happens before the null check below.
	    show(context, "您有1条新消息, " + "通知被展示 ， " + SAFUtils.printObject(notifiShowedRlt));
		if (context == null || notifiShowedRlt == null) {
			return;
		}

		onReceivePushMessage(context, notifiShowedRlt.getContent(),notifiShowedRlt.getTitle());
	
	}


	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		String text = "";
		show(context, text);
		if (context == null) {
			return;
		}
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
	}


	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// Log text names the tag and, when the result is not the SDK's SUCCESS code, the error
		// code.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		show(context, text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

		String text = "";
		show(context, text);

		if (context == null) {

			return;

		}

		String text1 = "";

		if (errorCode == XGPushBaseReceiver.SUCCESS) {

			text1 = "\"" + tagName + "\"删除成功";

		} else {

			text1 = "\"" + tagName + "\"删除失败,错误码：" + errorCode;

		}

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than clicked or deleted leave the log text empty.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			text = "通知被清除 :" + message;
		}
			
		// Custom content that is not valid JSON has its exception printed, and the text is still
		// logged below.
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		String text = "";
		show(context, text);
		if (context == null || message == null) {
			return;
		}
		show(context, text);
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Null callbacks are ignored.
		if (context == null || message == null) {
			return;
		}
		String text = "收到消息:" + SAFUtils.printObject(message);
		show(context, message.getContent());
		show(context, message.getCustomContent());
		// Registration happens only while logged in; handleTypeMessage posts to eventBus either way.
		if(User.currentUser().isLoggedIn()){
			if(!isRegisterEventBus){
				eventBus.register(this);
				isRegisterEventBus=!isRegisterEventBus;
			}
		}
		String contentArg = message.getContent();
		// Content that parses as a JSON object with a non-null pushKeyEnumKey is dispatched and
		// returns here, so it is never saved as a Message; non-JSON content prints its exception
		// and falls through to the save path.
		if(!StringUtils.isBlank(contentArg)){
			try {
				JSONObject contentObj=new JSONObject(contentArg);
				if(!contentObj.isNull("pushKeyEnumKey")){
					handleTypeMessage(contentArg);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// The prefs wrapper is rebuilt on each message with the current context.
		appPrefs=AppPrefs.get(context);
		if (appPrefs.isNeedPush() && User.currentUser().isLoggedIn()) {
			try {
				if(!StringUtils.isBlank(message.getContent())){
					// The content is parsed into a map that constructs the Message record; any
					// exception from parsing or saving is logged and swallowed.
					HashMap<String, Object> map=RestUtil.parseAs(HashMap.class, message.getContent());
					Message messageCacheObj=new Message(map);
					messageCacheObj.save();
				}
			}catch (Exception e) {
				e.printStackTrace();
				L.e("", e);
			}
		}

	}

	/**
	 * Plays the new_order sound for ORDER_WAITING_GRAP, and for ORDER_CANCEL vibrates once when a
	 * context is given, using the platform's alternating delay and on-time pattern in milliseconds
	 * with -1 meaning no repeat.
	 */
	private void playNewOrderMusicOrVibrator(int pushType,Context context){
			if (PushMessage.MessagePushEnum.ORDER_WAITING_GRAP.getCode()==pushType){
				try {
					player = MediaPlayer.create(LPApp.getInstance(), R.raw.new_order);
					if (player != null) {
						player.stop();
					}
					player.prepare();
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
					L.e("playNewOrder is error", e);
				}
			}
			if (PushMessage.MessagePushEnum.ORDER_CANCEL.getCode()==pushType
					&& context != null){
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
				vibrator.vibrate(new long[]{0,30,20,20,10,10},-1);
			}
	}
	/**
	 * Reads pushKeyEnumKey as an int, then parses the full content into the class for that code;
	 * codes 20 and 30 both post a CombinePushEvent, and codes not listed do nothing. JSON and IO
	 * failures are printed, not thrown.
	 */
	private void handleTypeMessage(String content) {
		try{
			JSONObject contentArgObj=new JSONObject(content);
			switch (contentArgObj.getInt("pushKeyEnumKey")) {
			case 10: // grab limit
				GrabLimitResponse.GrabLimit grabLimit=RestUtil.parseAs(GrabLimitResponse.GrabLimit.class, content);
				// Stored under the session key grab_limit, replacing any earlier value.
				LPApp.getInstance().session.put("grab_limit", grabLimit);
				break;
			case 20:
				CombOrderPush combinePush=RestUtil.parseAs(CombOrderPush.class, content);
				if (combinePush!=null){
					CombinePushEvent event=new CombinePushEvent();
					event.orderPush=combinePush;
					eventBus.post(event);
				}
				break;
			case 30:
				CombOrderPush combinePushArg=RestUtil.parseAs(CombOrderPush.class, content);
				if (combinePushArg!=null){
					CombinePushEvent event=new CombinePushEvent();
					event.orderPush=combinePushArg;
					eventBus.post(event);
				}
				break;
			case PUSH_TYPE: // normal message
				NormalMsgEvent normalMsgEvent=RestUtil.parseAs(NormalMsgEvent.class, content);
				if (normalMsgEvent!=null){
					eventBus.post(normalMsgEvent);
				}
				break;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
