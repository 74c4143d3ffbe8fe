/*
 * An IOException subtype that carries only a detail message.
 */
package luma.hevc.heif.image.viewer.converter.fragment;

import java.io.IOException;

class ConversionException extends IOException {
    public ConversionException(String detailMessage) {
        super(detailMessage);
    }
}
