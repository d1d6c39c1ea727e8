// Stand-in for the game's StreamCodec: writes a value into a packet buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {

    void encode(B buffer, V value);

    V decode(B buffer);

    interface Encoder<B, V> {
        void encode(B buffer, V value);
    }

    interface Decoder<B, V> {
        V decode(B buffer);
    }

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }

            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }
        };
    }

    /** Writes nothing and always reads the given instance. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return of((buffer, value) -> {}, buffer -> instance);
    }
}
