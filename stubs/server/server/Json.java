/*
 * Turns maps, collections, strings, numbers, booleans and null into JSON text by recursing through
 * Write, and writes any other value as the string of its toString. Obj skips a trailing key that
 * has no value.
 */
package server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON text of the community server's replies: maps (objects, keys in insertion order),
 * collections (arrays), strings, numbers, booleans and null.
 */
final class Json {
    private Json() {}

    /** An object from alternating keys and values. */
    static Map<String, Object> Obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String Write(Object v) {
        StringBuilder b = new StringBuilder();
        Write(b, v);
        return b.toString();
    }

    private static void Write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                Str(b, String.valueOf(e.getKey()));
                b.append(':');
                Write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) b.append(',');
                first = false;
                Write(b, o);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            Str(b, v.toString());
        }
    }

    private static void Str(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }
}
