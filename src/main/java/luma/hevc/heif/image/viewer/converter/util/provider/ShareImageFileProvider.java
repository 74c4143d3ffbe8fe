package luma.hevc.heif.image.viewer.converter.util.provider;

import d.h.d.b;

/**
 * File provider for sharing images.
 */
public class ShareImageFileProvider extends b {
}
