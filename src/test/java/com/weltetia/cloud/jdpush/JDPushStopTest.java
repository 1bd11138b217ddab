/*
 * Turns push off and on through the SDK, waiting each time until the server's device record shows
 * it stopped, then resumed.
 */
package com.weltetia.cloud.jdpush;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import stubs.server.PushServer;

public class JDPushStopTest extends PushTestBase {

	@Test
	public void disablingPushStopsTheServerPushing() throws Exception {
		PushServer.Device device = startPush();

		JDPushInterface.setPushEnabled(app, false);
		await(() -> device.stopped);
		assertFalse(JDPushInterface.getPushEnabled(app));
		JDPushInterface.setPushEnabled(app, true);
		await(() -> !device.stopped);
	}
}
