package com.brinoto.feed.adapter;

import com.google.gson.d_2;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.s.a;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles only List and ArrayList and returns null for every other type. A raw list fails the
 * ParameterizedType cast, the exception is caught, and it also gets null.
 */
public class ArrayAdapterFactory implements q {

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T>  p<T> create(d_2 gson, a<T> type) {

        p typeAdapter = null;

        try {

            if (type.getRawType() == ArrayList.class || type.getRawType() == List.class) {
                try {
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
