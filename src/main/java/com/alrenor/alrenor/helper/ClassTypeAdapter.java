/*
 * Converts java.lang.Class values to and from JSON as the class name string, which getName writes
 * and Class.forName reads back. JSON null maps to a null Class in both directions.
 */
package com.alrenor.alrenor.helper;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class ClassTypeAdapter extends TypeAdapter<Class<?>> {

    @Override
    public void write(JsonWriter jsonWriter, Class<?> aClass) throws IOException {
        if (aClass == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(aClass.getName());
        }
    }

    @Override
    public Class<?> read(JsonReader jsonReader) throws IOException {
        Class klass = null;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
        } else {
            try {
                klass = Class.forName(jsonReader.nextString());
            } catch (ClassNotFoundException exception) {
                // A stored name that no longer resolves to a class surfaces as an IOException,
                // which callers of Gson.fromJson see as a JsonSyntaxException.
                throw new IOException(exception);
            }
        }
        return klass;
    }
}
