// Stand-in for the game's packet buffer: var-ints and length-prefixed UTF-8 strings over a byte array.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {

    private static final int MAX_STRING_LENGTH = 32767;

    /**
     * Unlike a Netty buffer, writes and reads use separate storage, so written bytes are never
     * readable from the same instance; toByteArray and the byte-array constructor carry them
     * across.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int readIndex;

    /** An empty buffer to write into. */
    public RegistryFriendlyByteBuf() {
        this.in = null;
    }

    /** A buffer to read the given bytes from. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        this.in = bytes;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeUtf(String text) {
        writeUtf(text, MAX_STRING_LENGTH);
    }

    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength < 0 || byteLength > maxLength * 3 || readIndex + byteLength > in.length) {
            throw new IllegalStateException("Bad string length " + byteLength + " (max " + maxLength + " characters)");
        }
        String text = new String(in, readIndex, byteLength, StandardCharsets.UTF_8);
        readIndex += byteLength;
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return text;
    }

    private int readByte() {
        if (readIndex >= in.length) throw new IllegalStateException("Read past the end of the buffer");
        return in[readIndex++];
    }
}
