/*
 * Volley cache entry that also carries one arbitrary parsed object beside its raw data, for
 * callers to set and read.
 */
package com.brinoto.view.stickers;

import com.android.volley.Cache;

public class BrinotoEntry extends Cache.Entry {

    private Object parsedObject;

    public Object getParsedObject() {
        return parsedObject;
    }

    public void setParsedObject(Object parsedObject) {
        this.parsedObject = parsedObject;
    }
}
