package com.pridalio.android.gamebase.purchase;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.host.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    private EngineHost host;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        host.startGateway();
        host.requestAsync("gamebase://initialize",
                "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
    }

    @After
    public void stop() {
        host.close();
    }

    private static int errorCode(JsonObject reply) {
        return JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject().get("code").getAsInt();
    }

    @Test
    public void theStoreCodeIsTheConfigurationsUntilSet() {
        assertEquals("GG", host.requestSync("gamebase://getStoreCode", null));
        assertEquals("", host.requestSync("gamebase://setStoreCode", "ONE"));
        assertEquals("ONE", host.requestSync("gamebase://getStoreCode", null));
        host.requestSync("gamebase://setStoreCode", "GG");
    }

    @Test
    public void aPurchaseBeforeLoginIsRefused() {
        // The SDK keeps its state between tests: log in on this gateway, then out.
        host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        host.requestAsync("gamebase://logout", null);
        JsonObject reply = host.requestAsync("gamebase://requestPurchaseProductId", "{\"gamebaseProductId\":\"gem_100\"}");
        assertEquals(2, errorCode(reply));
    }
}
