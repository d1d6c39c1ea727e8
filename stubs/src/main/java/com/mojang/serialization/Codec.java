// Stand-in for the game's serialization library: a codec turns a value into a plain Java tree and back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encodes a value to a plain tree (a {@code Map<String, Object>}, a {@code List}, an
 * {@code Integer} or a {@code String}) and decodes it back. Decoding a tree of the wrong shape
 * throws {@link IllegalArgumentException}.
 */
public interface Codec<A> {

    Object encode(A value);

    /**
     * Throws on a tree of the wrong shape, unlike DataFixerUpper, whose decode returns an error
     * DataResult instead.
     */
    A decode(Object tree);

    Codec<String> STRING = new Codec<>() {
        @Override
        public Object encode(String value) {
            if (value == null) throw new IllegalArgumentException("Cannot encode null as a string");
            return value;
        }

        @Override
        public String decode(Object tree) {
            if (tree instanceof String s) return s;
            throw new IllegalArgumentException("Expected a string, found " + describe(tree));
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override
        public Object encode(Integer value) {
            if (value == null) throw new IllegalArgumentException("Cannot encode null as an int");
            return value;
        }

        @Override
        public Integer decode(Object tree) {
            if (tree instanceof Integer i) return i;
            if (!(tree instanceof Number n)) {
                throw new IllegalArgumentException("Expected a number, found " + describe(tree));
            }
            if (n instanceof Long || n instanceof Short || n instanceof Byte) {
                long v = n.longValue();
                if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("Number out of int range: " + v);
                }
                return (int) v;
            }
            // Gson reads every JSON number as a Double: accept it only when it is whole and fits.
            double d = n.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d)) {
                throw new IllegalArgumentException("Expected a whole number, found " + n);
            }
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Number out of int range: " + n);
            }
            return (int) d;
        }
    };

    /** A map of any size; each key must encode to a String. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) {
        return new Codec<>() {
            @Override
            public Object encode(Map<K, V> map) {
                if (map == null) throw new IllegalArgumentException("Cannot encode null as a map");
                Map<String, Object> tree = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : map.entrySet()) {
                    Object k = key.encode(e.getKey());
                    if (!(k instanceof String s)) {
                        throw new IllegalArgumentException("Map key must encode to a string, got " + describe(k));
                    }
                    tree.put(s, value.encode(e.getValue()));
                }
                return tree;
            }

            @Override
            public Map<K, V> decode(Object tree) {
                if (!(tree instanceof Map<?, ?> raw)) {
                    throw new IllegalArgumentException("Expected an object, found " + describe(tree));
                }
                Map<K, V> map = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : raw.entrySet()) {
                    map.put(key.decode(e.getKey()), value.decode(e.getValue()));
                }
                return map;
            }
        };
    }

    /** A named field of a record that decodes to {@code defaultValue} when it is absent. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, defaultValue);
    }

    private static String describe(Object tree) {
        return tree == null ? "null" : tree.getClass().getSimpleName() + " " + tree;
    }
}
