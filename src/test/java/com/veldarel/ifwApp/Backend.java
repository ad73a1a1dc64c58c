/*
 * Keeps one BackendServer for the whole test JVM and restores its seeded data on every reset.
 */
package com.veldarel.ifwApp;

import stubs.backend.BackendServer;

/**
 * The backend stand-in for tests: started once on a free loopback port, which HttpRequest.URL
 * reads from the ifw.url property, and put back to its seeded state for each test.
 */
public class Backend {

	private static BackendServer server;
	private static int port;

	public static synchronized BackendServer reset() throws Exception {
		if (server == null) {
			// On the first start port is 0. After offline the old port stays in the field and is
			// passed again, so the restarted server is asked for the address ifw.url already
			// holds.
			server = new BackendServer(port);
			port = server.port();
			System.setProperty("ifw.url", "http://127.0.0.1:" + port + "/ifw/");
		}
		server.reset();
		return server;
	}

	/** Takes the backend off the network (a network failure); the next reset brings it back. */
	public static synchronized void offline() {
		server.stop();
		// Nulling the field makes the next reset build and start a new server.
		server = null;
	}
}
