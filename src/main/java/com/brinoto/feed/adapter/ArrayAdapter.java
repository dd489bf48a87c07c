package com.brinoto.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapter for a list of elementClass that also accepts a single object where the feed sends
 * one item instead of an array: that object becomes a one-element list. Elements are read like
 * FeedRequest reads responses (static and protected fields left out).
 */
public class ArrayAdapter<T> extends TypeAdapter<List<T>> {
    private static final Gson ELEMENT_GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .create();

    private final Class<T> mElementClass;

    public ArrayAdapter(Class<T> elementClass) {
        mElementClass = elementClass;
    }

    @Override
    public List<T> read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        TypeAdapter<T> elementAdapter = ELEMENT_GSON.getAdapter(mElementClass);
        List<T> list = new ArrayList<>();
        if (token == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(elementAdapter.read(reader));
            }
            reader.endArray();
        } else {
            list.add(elementAdapter.read(reader));
        }
        return list;
    }

    @Override
    public void write(JsonWriter writer, List<T> list) throws IOException {
        if (list == null) {
            writer.nullValue();
            return;
        }
        TypeAdapter<T> elementAdapter = ELEMENT_GSON.getAdapter(mElementClass);
        writer.beginArray();
        for (T item : list) {
            elementAdapter.write(writer, item);
        }
        writer.endArray();
    }
}
