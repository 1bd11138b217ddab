package com.weltetia.cloud.jdpush;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.server.PushServer;

public class JDPushStartTest extends PushTestBase {

	@Test
	public void startRegistersThenLogsInWithItsId() throws Exception {
		PushServer.Device device = startPush();
		// The app id the SDK registered with.
		assertEquals("jd_o2o_lp", device.aid);

		JDPushInterface.startPush(app); // the app starts again: the SDK logs in with its id
		await(() -> device.loggedIn);
		// Logging in again keeps the id from the first registration.
		assertEquals(device.rid, registerId());
	}
}
