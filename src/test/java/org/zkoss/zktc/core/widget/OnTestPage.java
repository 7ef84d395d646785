package org.zkoss.zktc.core.widget;

import org.junit.Before;
import org.zkoss.zktc.core.junit.TestCaseBase;

/**
 * Opens the stand-in test page of stubs/zk before each test.
 */
public abstract class OnTestPage extends TestCaseBase {

    @Before
    public void openTestPage() {
        navigate(getTestCaseUrl());
        waitForReady();
    }
}
