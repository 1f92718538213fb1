package com.dorvator.pipidao;

import org.junit.After;
import org.junit.Before;

/**
 * What every test class extends: the replacement server starts with its seed data afresh before each test, and after
 * each test the replies still under way arrive, so that none reaches the next test.
 */
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void drain() throws Exception {
        AppHarness.drain();
    }
}
