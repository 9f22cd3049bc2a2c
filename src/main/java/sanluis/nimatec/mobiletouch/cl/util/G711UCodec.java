package sanluis.nimatec.mobiletouch.cl.util;

/**
 * G711 U Law util
 */
public class G711UCodec implements Encoder, Decoder {

    /**
     * Indexed by a 13-bit value, 0 to 8191; negative samples land in the upper half.
     */
    private static byte[] table13to8 = new byte[8192];  //13bit to 8bit lookup table
    private static short[] table8to16 = new short[256];    //8bit to 16bit lookup table

    static {
        int idx = 1;
        int pos = 0;
        int bit;

        // each segment doubles the number of 13-bit values mapped to one code
        for (int i = 0; i <= 7; i++, idx <<= 1) {
            for (int j = 0, nnibble = (idx << 4) - 16; j < 16; j++, pos++) {
                int code = pos ^ 0x7F;
                byte enc = (byte) code;
                byte penc = (byte) (code + 0x80);

                for (int k = 0; k < idx; k++, nnibble++) {
                    table13to8[nnibble] = enc;
                    table13to8[8191 - nnibble] = penc;
                }
            }
        }
        // samples below -32640 (indices 4096 to 4111) take the loudest negative code
        java.util.Arrays.fill(table13to8, 4096, 4112, (byte) 0x80);
        // The short cast turns 0x10000 - bit into -bit, so entries with the high bit set hold the
        // negated magnitudes.
        for (int i = 0, ix = 0; i <=7; i++) {
            for (int j = 0; j < 16; j++, ix++) {
                bit = (((j + 0x10) << i) - 0x10) << 3;
                int nindex = ix ^ 0x7F;
                table8to16[nindex] = (short)(bit);
                table8to16[nindex + 0x80] = (short)(0x10000 - bit);
            }
        }
    }


    @Override
    public int getSampleCount(int frameSize) {
        return frameSize;
    }

    @Override
    public int decode(short[] lin, byte[] pcm, int size, int offset) {
        for (int i = 0; i < size; ++i) {
            // & 0xFF turns the signed byte into an index from 0 to 255.
            lin[i] = table8to16[pcm[offset] & 0xFF];
            offset++;
        }
        return size;
    }

    @Override
    public int encode(final short[] lin, int size, byte[] pcm, int offset) {
        for (int i = 0; i < size; ++i) {
            // Sign-extending shift then mask: sample 8 gives index 1, and sample -8 gives 8191.
            pcm[offset] = table13to8[(lin[i] >> 3 & 0x1FFF)];
            offset++;
        }
        return size;
    }
}
