// Stand-in for the game's serialization library: one named, optional field of a record codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

/** A field stored under {@code name} with {@code codec}; absent (or null) decodes to the default. */
public final class MapCodec<A> {

    private final String name;
    private final Codec<A> codec;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.defaultValue = defaultValue;
    }

    /** This field of a record {@code O}, read from an instance with {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(
                (record, tree) -> tree.put(name, codec.encode(getter.apply(record))),
                tree -> {
                    Object raw = tree.get(name);
                    if (raw == null) return defaultValue;
                    try {
                        return codec.decode(raw);
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException("Field '" + name + "': " + e.getMessage(), e);
                    }
                });
    }
}
