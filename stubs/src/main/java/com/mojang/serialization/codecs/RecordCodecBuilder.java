// Stand-in for the game's serialization library: builds a codec for a record from its fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A part of record {@code O}'s codec that writes into the record's tree and reads an {@code F}
 * back from it: a single field (from {@code MapCodec.forGetter}) or the whole record (from
 * {@code group(...).apply(...)}).
 */
public final class RecordCodecBuilder<O, F> {

    private final BiConsumer<O, Map<String, Object>> encoder;
    private final Function<Map<?, ?>, F> decoder;

    public RecordCodecBuilder(BiConsumer<O, Map<String, Object>> encoder, Function<Map<?, ?>, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /** {@code RecordCodecBuilder.create(i -> i.group(f1, f2, f3, f4).apply(i, Ctor::new))}. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public Object encode(O value) {
                if (value == null) throw new IllegalArgumentException("Cannot encode a null record");
                Map<String, Object> tree = new LinkedHashMap<>();
                record.encoder.accept(value, tree);
                return tree;
            }

            @Override
            public O decode(Object tree) {
                if (!(tree instanceof Map<?, ?> map)) {
                    throw new IllegalArgumentException("Expected an object, found "
                            + (tree == null ? "null" : tree.getClass().getSimpleName() + " " + tree));
                }
                return record.decoder.apply(map);
            }
        };
    }

    /** What the builder lambda of {@link #create} is given. */
    public static final class Instance<O> {

        private Instance() {}

        /**
         * Only four fields here, unlike DataFixerUpper, whose Instance.group takes from one up to
         * sixteen.
         */
        public <F1, F2, F3, F4> Group4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new Group4<>(f1, f2, f3, f4);
        }
    }

    /** Four fields, waiting for the constructor that makes the record from them. */
    public static final class Group4<O, F1, F2, F3, F4> {

        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;

        private Group4(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> constructor) {
            return new RecordCodecBuilder<>(
                    (record, tree) -> {
                        f1.encoder.accept(record, tree);
                        f2.encoder.accept(record, tree);
                        f3.encoder.accept(record, tree);
                        f4.encoder.accept(record, tree);
                    },
                    tree -> constructor.apply(f1.decoder.apply(tree), f2.decoder.apply(tree),
                            f3.decoder.apply(tree), f4.decoder.apply(tree)));
        }
    }
}
