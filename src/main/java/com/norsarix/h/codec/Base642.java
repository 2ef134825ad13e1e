/*
 * Encodes bytes by turning each three input bytes into four output bytes, each picked from the
 * alphabet table by a six-bit group, and padding a final partial group. The string methods only
 * convert text or output bytes around the single encode routine.
 */
package com.norsarix.h.codec;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class Base642
{
    /**
     * Sixty-four entries, so every six-bit index from 0 to 63 lands inside the table.
     */
    private static final byte[] alphabet = {
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
        75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
        85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
        101, 102, 103, 104, 105, 106, 107, 108,
        109, 110, 111, 112, 113, 114, 115, 116,
        117, 118, 119, 120, 121, 122, 48, 49, 50,
        51, 52, 53, 54, 55, 56, 57, 43, 47
    };

    public static String encodeString(String s)
    {
        String content = null;
        try{
            // The input text is turned into bytes with ISO-8859-1 before encoding, and the result
            // is read back with the same charset.
            content = new String(encode(s.getBytes("ISO-8859-1")), "ISO-8859-1");
        }
        catch(UnsupportedEncodingException e){

        }
        return content;
    }

    public static String encodeBytesToString(byte abyte0[])
    {
        String content = null;
        try{
            content = new String(encode(abyte0), "ISO-8859-1");
        }
        catch(UnsupportedEncodingException e){

        }
        return content;
    }

    public static String encodeBytesToCharset(byte abyte0[], String charset)
        throws UnsupportedEncodingException
    {
        return new String(encode(abyte0), charset);
    }

    public static byte[] encode(byte base[])
    {
        int length = Array.getLength(base);

        // Output size rounds up to whole groups: five input bytes give (5 + 2) / 3 * 4 = 8 bytes.
        byte encoded[] = new byte[((base.length + 2) / 3) * 4];
        int base_index = 0;
        int index = 0;

        // Stops before any group that lacks three bytes, leaving base_index at the first leftover
        // byte.
        for(; base_index < length - 2; base_index += 3){
            encoded[index++] = alphabet[(base[base_index] >> 2) & 0x3f];
            encoded[index++] = alphabet[(base[base_index] << 4) & 0x3f | (base[base_index + 1] >> 4) & 0xf];
            encoded[index++] = alphabet[(base[base_index + 1] << 2) & 0x3f | (base[base_index + 2] >> 6) & 3];
            encoded[index++] = alphabet[base[base_index + 2] & 0x3f];
        }
        // One leftover byte gives 2 padding bytes, two give 1, and none gives 3, which means no
        // tail; an empty input therefore returns an empty array.
        int end_padding = 3 - length % 3;

        if(end_padding != 3){
            encoded[index++] = alphabet[(base[base_index] >> 2) & 0x3f];
            if(end_padding == 1) {
                encoded[index++] = alphabet[(base[base_index] << 4) & 0x3f | (base[base_index + 1] >> 4) & 0xf];
                encoded[index++] = alphabet[(base[base_index + 1] << 2) & 0x3f];
                // Placeholder that the padding loop below overwrites.
                encoded[index] = 0;

            } else {
                encoded[index++] = alphabet[(base[base_index] << 4) & 0x3f];
                encoded[index++] = 0;
                encoded[index] = 0;
            }
            // index is the last output position; fill the padding backwards with '='
            for(int equals = 0; equals < end_padding; equals++){
                encoded[index - equals] = 61;
            }
        }
        return encoded;
    }

}
