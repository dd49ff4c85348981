package com.calnorel.mpos;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs each test against a fresh service stand-in on a free loopback port, which
 * mpos.service.url points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected StubServer server;

	@Before
	public void startStandIn() throws Exception {
		server = StubServer.start(0);
		System.setProperty("mpos.service.url", server.url());
	}

	@After
	public void stopStandIn() {
		System.clearProperty("mpos.service.url");
		server.stop();
	}
}
