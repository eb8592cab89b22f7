package com.torvibex.ringtoneslices;

import com.torvibex.ringtoneslices.util.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs in a fresh app process, on a device that does the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected App app;

    @Before
    public void startApp() {
        app = AppHost.start();
    }

    @After
    public void endProcess() {
        AppHost.endProcess();
    }
}
