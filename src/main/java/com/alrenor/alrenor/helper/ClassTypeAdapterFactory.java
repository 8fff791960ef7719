/*
 * Hands Gson a ClassTypeAdapter for any type whose raw type is Class or a subtype, and returns
 * null for every other type so Gson falls through to its other factories.
 */
package com.alrenor.alrenor.helper;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

class ClassTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return !Class.class.isAssignableFrom(type.getRawType()) ? null : (TypeAdapter<T>) new ClassTypeAdapter();
    }
}
