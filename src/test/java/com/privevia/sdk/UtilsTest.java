package com.privevia.sdk;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {

    // a string that is not a yyyyMMdd date gives -1, not an age from the previous call's date
    @Test
    public void invalidDateGivesMinusOne() {
        // A valid date goes first so that a leftover date would show in the next call.
        assertTrue(Utils.getAge("20000101") >= 26);
        assertEquals(-1, Utils.getAge("not a date"));
    }
}
