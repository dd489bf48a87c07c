package com.brinoto.feed.adapter;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ArrayAdapterTest {

    static class Item {
        String name;
    }

    /** An array becomes a list of its elements. */
    @Test
    public void readsAnArray() throws Exception {
        List<Item> items = new ArrayAdapter<>(Item.class).fromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]");
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);
    }

    /** A single object where a list is expected becomes a one-element list. */
    @Test
    public void readsASingleObjectAsOneElementList() throws Exception {
        List<Item> items = new ArrayAdapter<>(Item.class).fromJson("{\"name\":\"only\"}");
        assertEquals(1, items.size());
        assertEquals("only", items.get(0).name);
    }

    /** JSON null stays null. */
    @Test
    public void readsNullAsNull() throws Exception {
        assertNull(new ArrayAdapter<>(Item.class).fromJson("null"));
    }
}
