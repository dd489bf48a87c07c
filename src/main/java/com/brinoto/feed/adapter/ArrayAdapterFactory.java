/*
 * Gson factory that supplies an ArrayAdapter built from the element class for List and ArrayList
 * types. For any other type it returns null, so Gson uses its other factories.
 */
package com.brinoto.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class ArrayAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T>  TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        TypeAdapter typeAdapter = null;

        try {

            if (type.getRawType() == ArrayList.class || type.getRawType() == List.class) {
                try {
                    // Works only when the first type argument is a plain class. A raw List, or a
                    // List<List<String>>, fails this cast; the error is caught and the result
                    // stays null.
                    Class<?> c = (Class<?>)((ParameterizedType)type.getType()).getActualTypeArguments()[0];
                    typeAdapter = new ArrayAdapter(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return typeAdapter;
    }
}
