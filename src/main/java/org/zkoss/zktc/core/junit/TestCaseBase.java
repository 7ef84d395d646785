/*
 * JUnit 4 base class whose class-level hooks forward to GenericTestCase's static setup and
 * teardown. It also adds an assertion that treats null the same as false.
 */
package org.zkoss.zktc.core.junit;

import junit.framework.Assert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.zkoss.zktc.core.GenericTestCase;

public class TestCaseBase extends GenericTestCase {

    @BeforeClass
    public static void beforeClass() {
        GenericTestCase.beforeClass();
    }

    @AfterClass
    public static void afterClass() {
        GenericTestCase.afterClass();
    }

    /**
     * Returns quietly for null or FALSE. Only TRUE reaches assertFalse, which then fails with msg.
     */
    protected void assertFalseOrNull(String msg, Boolean actual) {
        if (actual == null || Boolean.FALSE.equals(actual))
            return;
        Assert.assertFalse(msg, actual);
    }

    protected void assertFalseOrNull(Boolean actual) {
        assertFalseOrNull(null, actual);
    }

}
