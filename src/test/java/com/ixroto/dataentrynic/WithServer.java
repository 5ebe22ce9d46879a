package com.ixroto.dataentrynic;

import org.junit.After;
import org.junit.Before;

import example.survey.SurveyServer;

/** Starts the server stand-in for each test and points the JVM's proxy setting at it. */
abstract class WithServer {

    SurveyServer server;

    @Before
    public void startServer() throws Exception {
        server = new SurveyServer(0);
        Screens.proxy(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so code run after this test does not send its requests to the stopped server's
        // port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
