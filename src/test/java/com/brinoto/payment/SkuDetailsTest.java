package com.brinoto.payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkuDetailsTest {

    /** The id and kind come from the billing JSON; without a kind there, the requested item type is kept. */
    @Test
    public void readsIdAndKind() throws Exception {
        SkuDetails subscription = new SkuDetails("inapp", "{\"productId\":\"vip_year\",\"type\":\"subs\"}");
        assertEquals("vip_year", subscription.getSku());
        assertEquals("subs", subscription.getType());

        SkuDetails item = new SkuDetails("inapp", "{\"productId\":\"sticker_pack\"}");
        assertEquals("inapp", item.getType());
    }
}
