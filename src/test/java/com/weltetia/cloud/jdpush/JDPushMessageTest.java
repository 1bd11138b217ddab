/*
 * Sends one notice from the push server to the registered device. The test waits for the device's
 * receipt, then checks the SDK stored the message and posted a notification with its title. It
 * then opens the notification's intent and checks the broadcast the SDK sends to the app carries
 * the extras.
 */
package com.weltetia.cloud.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weltetia.cloud.jdpush.db.MsgDBUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.PushServer;

public class JDPushMessageTest extends PushTestBase {

	@Test
	public void messageIsAcknowledgedStoredShownAndHandedToTheApp() throws Exception {
		PushServer.Device device = startPush();

		// The notice payload is a JSON string; extras is itself a JSON string nested inside it.
		String ct = new JSONObject().put("noticetype", 1).put("customstyle", 0).put("title", "新订单")
				.put("content", "您有一个新的配送任务").put("extras", "{\"orderId\":\"1001\"}").toString();
		// send returns the message id, which the device's receipt names once the SDK acknowledges
		// it.
		String mid = server.send(device.rid, ct);
		await(() -> device.receipts.contains(mid));
		// The SDK's message database holds the content as its first entry.
		assertEquals("您有一个新的配送任务", new MsgDBUtil(app).getJDPushMsgs().get(0).getContent());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		// Keeps the last notification whose title matches.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if ("新订单".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				shown = n;
			}
		}
		// the user taps it: the SDK hands the message to the host app
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// The notification activity hands the message on and finishes at once.
		assertTrue(Robolectric.buildActivity(JDPushNotificationActivity.class, tap).create().get().isFinishing());
		Intent toApp = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (JDPushConstants.ACTION_RECEIVER_MSG.equals(i.getAction())) {
				toApp = i;
			}
		}
		JSONObject data = new JSONObject(toApp.getStringExtra(JDPushConstants.EXTRA_DATA));
		// The extras string reaches the app unchanged under the key extra.
		assertEquals("{\"orderId\":\"1001\"}", data.getString("extra"));
	}
}
