package com.drarivik.common.utils.json;

import android.util.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * A streaming JSON reader: reads one value after another from a character stream (objects,
 * arrays, names, strings and numbers), in the order they stand in the text.
 */
public class c implements Closeable {
    private final JsonReader reader;

    public c(Reader in) {
        reader = new JsonReader(in);
    }

    /** Enters an array. */
    public void a() throws IOException {
        reader.beginArray();
    }

    /** Leaves the array. */
    public void b() throws IOException {
        reader.endArray();
    }

    /** Enters an object. */
    public void c() throws IOException {
        reader.beginObject();
    }

    /** Leaves the object. */
    public void d() throws IOException {
        reader.endObject();
    }

    /** Whether the current array or object holds another element. */
    public boolean e() throws IOException {
        return reader.hasNext();
    }

    /** The kind of the next token, without reading it. */
    public JsonToken f() throws IOException {
        return JsonToken.valueOf(reader.peek().name());
    }

    /** The next property name. */
    public String g() throws IOException {
        return reader.nextName();
    }

    /** The next string (a number is given as its text). */
    public String h() throws IOException {
        return reader.nextString();
    }

    /** The next number as a long. */
    public long i() throws IOException {
        return reader.nextLong();
    }

    /** The next number as a long (sizes and durations). */
    public long j() throws IOException {
        return reader.nextLong();
    }

    /** The next number as an int. */
    public int k() throws IOException {
        return reader.nextInt();
    }

    /** Skips the next value, with all it holds. */
    public void l() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
