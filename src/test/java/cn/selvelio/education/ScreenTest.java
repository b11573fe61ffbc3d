package cn.selvelio.education;

import org.junit.After;
import org.junit.Before;

/** A test class of the app's screens: the back-end stand-in serves each test, and its replies have run when the test ends. */
public abstract class ScreenTest {
    @Before
    public void startStandIn() {
        TestSupport.server();
    }

    @After
    public void waitForReplies() {
        TestSupport.settle();
    }
}
