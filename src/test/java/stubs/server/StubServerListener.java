package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Registered through surefire (pom.xml, property "listener"): starts the stand-in server for the
 * fixed hosts the code calls before the first test of the JVM runs.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
