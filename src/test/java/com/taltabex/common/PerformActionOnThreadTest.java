package com.taltabex.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PerformActionOnThreadTest {
    @Test
    public void actionsRunInOrderAndHandTheirResultOn() {
        List<String> seen = new ArrayList<>();
        PerformActionOnThread.Serialize(() -> seen.add("first"));
        PerformActionOnThread.Perform(() -> { seen.add("action"); return false; },
                result -> seen.add("result " + result));
        PerformActionOnThread.Serialize(() -> seen.add("last"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("first", "action", "result false", "last"), seen);
    }
}
