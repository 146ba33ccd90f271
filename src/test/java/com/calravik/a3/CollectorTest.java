package com.calravik.a3;

import static org.junit.Assert.assertEquals;

import com.valrelia.android.api.ApiCollector;
import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.Serializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The collector that init starts: the activation is reported once, and a report that
 * can't be sent is cached and sent by the flush. Alone in its class, so that its init is the
 * first of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorTest extends SdkTestBase {

    private static long count(String event, String uid) {
        long n = 0;
        for (Map<String, String> report : server.reports()) {
            if (event.equals(report.get("event")) && (uid == null || uid.equals(report.get("uid")))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void activationIsReportedOnceAndUnsentReportsAreFlushed() throws Exception {
        init();
        waitFor(() -> count("activate", null) == 1);
        init();
        Thread.sleep(500);
        assertEquals(1, count("activate", null));

        server.setAvailable(false);
        BSGameSdkCenter.createRole("20001", "cat");
        waitFor(() -> Serializer.deserialize(CacheStore.get(game, "collectApi_params_cache")) != null);
        server.setAvailable(true);
        assertEquals(0, count("createRole", "20001"));

        // the flush runs every ten minutes; an interrupt wakes it now
        Field flush = ApiCollector.class.getDeclaredField("flushThread");
        flush.setAccessible(true);
        ((Thread) flush.get(null)).interrupt();
        waitFor(() -> count("createRole", "20001") == 1);
    }
}
