package luma.hevc.heif.image.viewer.converter.util;

/**
 * Told by the decoder how far a decode has come.
 */
public interface DecodingProgressListener {
    /**
     * @return true to cancel the decode
     */
    boolean onDecodeTile(String path, int loaded, int total);
}
