/*
 * Binds a user alias through the push SDK, then unbinds it, waiting until the server's device pid
 * shows the alias, then null.
 */
package com.weltetia.cloud.jdpush;

import org.junit.Test;

import stubs.server.PushServer;

public class JDPushBindTest extends PushTestBase {

	@Test
	public void userIsBoundThenUnbound() throws Exception {
		PushServer.Device device = startPush();

		JDPushInterface.setPushByUserEnabled(app, "courier_1001", true);
		await(() -> "courier_1001".equals(device.pid));
		JDPushInterface.setPushByUserEnabled(app, "courier_1001", false);
		await(() -> device.pid == null);
	}
}
