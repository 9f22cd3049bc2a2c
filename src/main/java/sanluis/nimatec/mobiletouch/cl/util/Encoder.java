package sanluis.nimatec.mobiletouch.cl.util;

/**
 * interface for audio Encoder
 */
public interface Encoder {

    /**
     * encode
     * @param lin : pcm data
     * @param size : number of samples to encode
     * @param pcm : buffer that encoded
     * @param offset : start index of output buffer
     * @return : encoded buffer length
     */
    int encode(final short[] lin, int size, byte[] pcm, int offset);

    /**
     * get pcm data samples when encoding frame length
     * @param frameSize: encoded frame length
     * @return : pcm bufferLength
     */
    int getSampleCount(int frameSize);
}
