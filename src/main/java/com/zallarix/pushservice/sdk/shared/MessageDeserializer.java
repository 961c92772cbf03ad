/*
 * Turns a MessagePack byte array into an instance of a given class by walking the decoded value
 * tree. unpack reads the top value and hands it to convertValue, which acts on the kind of value.
 * Maps become new objects whose public fields are filled by name, arrays become typed Java arrays,
 * and scalars are converted according to the target type. toObject and toArray call convertValue
 * again for each member, so nesting follows the class's field types.
 */
package com.zallarix.pushservice.sdk.shared;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

public class MessageDeserializer {
    /**
     * Creates an array of the component type and converts each element against that type. For an
     * int array, for example, the Integer results are unboxed by Array.set.
     */
    private static Object toArray(final ArrayValue arrayValue, final Class c) {
        final Value[] vs = arrayValue.getElementArray();
        final Object result = Array.newInstance(c, arrayValue.size());
        for (int i = 0; i < vs.length; ++i) {
            Array.set(result, i, convertValue(vs[i], c));
        }
        return result;
    }

    private static <T> T toObject(final MapValue mapValue, final Class<T> c) {
        T result = null;
        try {
            // Needs an accessible no-argument constructor; if construction fails, the whole object
            // comes back null.
            result = c.newInstance();
            for (final Map.Entry<Value, Value> entry : mapValue.entrySet()) {
                // Map keys are read as raw strings and matched only to public fields, since
                // getField does not see non-public ones.
                final String fieldName = entry.getKey().asRawValue().getString();
                try {
                    final Field field = c.getField(fieldName);
                    field.set(result, convertValue(entry.getValue(), field.getType()));
                }
                catch (final Exception e) {
                    // A missing field or a value that does not fit is printed and skipped, and the
                    // remaining entries are still applied.
                    e.printStackTrace();
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    private static Object convertValue(final Value v, final Class fieldType) {
        // Booleans become Boolean and floats always become Double, whatever the field type.
        if (v.isBooleanValue()) {
            return v.asBooleanValue().getBoolean();
        }
        else if (v.isFloatValue()) {
            return v.asFloatValue().getDouble();
        }
        else if (v.isIntegerValue()) {
            if (fieldType.equals(byte.class) || fieldType.equals(Byte.class)) {
                // Keeps only the low eight bits, so an incoming 300 becomes 44.
                return (byte) (v.asIntegerValue().getInt() & 0xFF);
            }
            else if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
                return v.asIntegerValue().getInt();
            }
            else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {
                return v.asIntegerValue().getLong();
            }
            else {
                // Integers for any other field type, such as short or Object, give null.
                return null;
            }
        }
        else if (v.isRawValue()) {
            // Raw data stays as bytes only for a byte[] target; every other target decodes it as a
            // String.
            return fieldType.equals(byte[].class) ? v.asRawValue().getByteArray() : v.asRawValue().getString();
        }
        else if (v.isMapValue()) {
            return toObject(v.asMapValue(), fieldType);
        }
        else if (v.isArrayValue()) {
            // The element type is the component type of the target, so the target must be an array
            // class.
            return toArray(v.asArrayValue(), fieldType.getComponentType());
        }
        // Nil and any other kind of value give null.
        return null;
    }

    public static <T> T unpack(final byte[] rawData, final Class<T> type) {
        final MessagePack messagePack = new MessagePack();
        T obj = null;
        try {
            final Value v = messagePack.read(rawData);
            // Unchecked cast: the caller's class must match what convertValue builds for the
            // top-level value.
            obj = (T) convertValue(v, type);
        }
        catch (final IOException e) {
            // A read failure is printed and null is returned.
            e.printStackTrace();
        }
        return obj;
    }
}
