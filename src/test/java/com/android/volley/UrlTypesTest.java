package com.android.volley;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UrlTypesTest {

    /** A feed product's primaryCategoryId indexes TYPE: categories 3..6 are audio, overlay, APNG, animated stickers. */
    @Test
    public void feedCategoryIdsIndexTheMatchingTypes() {
        assertEquals(UrlTypes.TYPE.audio, UrlTypes.TYPE.values()[3]);
        assertEquals(UrlTypes.TYPE.overlay, UrlTypes.TYPE.values()[4]);
        assertEquals(UrlTypes.TYPE.apng, UrlTypes.TYPE.values()[5]);
        assertEquals(UrlTypes.TYPE.animated_sticker, UrlTypes.TYPE.values()[6]);
    }
}
