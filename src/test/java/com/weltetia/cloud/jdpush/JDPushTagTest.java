/*
 * Adds a tag through the SDK and waits until the server's device record holds it.
 */
package com.weltetia.cloud.jdpush;

import org.junit.Test;

import stubs.server.PushServer;

public class JDPushTagTest extends PushTestBase {

	@Test
	public void addedTagIsHeldByTheServer() throws Exception {
		PushServer.Device device = startPush();

		JDPushInterface.addTag(app, "courier_beijing");
		await(() -> device.tags.contains("courier_beijing"));
	}
}
