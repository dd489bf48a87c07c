package com.brinoto.view.stickers;

import com.android.volley.a;

/**
 * Cache entry that can also carry a parsed form of its data.
 */
public class BrinotoEntry extends a.a_2 {

    private Object parsedObject;

    public Object getParsedObject() {
        return parsedObject;
    }

    public void setParsedObject(Object parsedObject) {
        this.parsedObject = parsedObject;
    }
}
