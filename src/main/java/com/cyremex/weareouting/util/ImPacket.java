/*
 * Sets or clears single flag bits in the mask byte of an IM packet header. Each public method
 * changes one bit and keeps the others, so calls can be chained in any order:
 * encodeCompress(encodeEncrypt(0, true), true) gives 0xC0.
 */
package com.cyremex.weareouting.util;

/**
 * Flags of the IM packet's mask byte (header: version, mask, command, 4-byte body length).
 */
public class ImPacket {

    /**
     * The cast is needed because 0x80 is above the byte range; the stored value is negative.
     */
    private static final byte FIRST_BYTE_MASK_ENCRYPT = (byte) 0x80;
    private static final byte FIRST_BYTE_MASK_COMPRESS = 0x40;
    private static final byte FIRST_BYTE_MASK_HAS_SYNSEQ = 0x20;
    private static final byte FIRST_BYTE_MASK_4_BYTE_LENGTH = 0x10;

    public static byte encodeEncrypt(byte firstByte, boolean isEncrypt) {
        return encode(firstByte, FIRST_BYTE_MASK_ENCRYPT, isEncrypt);
    }

    public static byte encodeCompress(byte firstByte, boolean isCompress) {
        return encode(firstByte, FIRST_BYTE_MASK_COMPRESS, isCompress);
    }

    public static byte encodeHasSynSeq(byte firstByte, boolean hasSynSeq) {
        return encode(firstByte, FIRST_BYTE_MASK_HAS_SYNSEQ, hasSynSeq);
    }

    public static byte encode4ByteLength(byte firstByte, boolean is4ByteLength) {
        return encode(firstByte, FIRST_BYTE_MASK_4_BYTE_LENGTH, is4ByteLength);
    }

    private static byte encode(byte firstByte, byte mask, boolean set) {
        // The OR and ~mask are computed as int and cast back; clearing the encrypt bit of 0xC0
        // leaves 0x40.
        return set ? (byte) (firstByte | mask) : (byte) (firstByte & ~mask);
    }
}
