package sanluis.nimatec.mobiletouch.cl.util;

import java.io.IOException;

/**
 * interface to Decoder
 */
public interface Decoder {

    /**
     * decode
     * @param lin: out buffer, decoded short value
     * @param pcm: in buffer, encoded byte value to deocde
     * @param size : deocde size
     * @param offset : start index that need to deocded
     * @return : return deocded buffer length
     * @throws IOException
     */
    int decode(short[] lin, byte[] pcm, int size, int offset) throws IOException;

    /**
     * get deocde buffer when encode frame length
     * @param frameSize: encoded frame length
     * @return : decoded buffer length
     */
    int getSampleCount(int frameSize);
}
