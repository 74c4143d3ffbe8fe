/*
 * native-lib: decodes HEIC (libheif), JPEG (libjpeg), PNG, GIF, BMP (stb_image) and WebP (libwebp)
 * into Android bitmaps, converts HEIC to JPEG and those to HEIC, and reads EXIF (libexif) into the
 * app's entity classes.
 */
#include <float.h>
#include <jni.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <jpeglib.h>
#include <libexif/exif-data.h>
#include <libheif/heif.h>
#include <stb_image.h>
#include <webp/decode.h>

#define ENTITY "luma/hevc/heif/image/viewer/converter/entity/"
#define STR "Ljava/lang/String;"
/* A missing number, as Double.MAX_VALUE, which the app shows as N/A. */
#define MISSING DBL_MAX

/* An RGBA picture, 4 bytes a pixel. */
typedef struct {
    int width, height;
    uint8_t *pixels;
} Picture;

/* ------------------------------------------------ JPEG ------------------------------------------------ */

typedef struct {
    struct jpeg_error_mgr base;
    jmp_buf jump;
} JpegError;

static void jpeg_fail(j_common_ptr cinfo) {
    longjmp(((JpegError *) cinfo->err)->jump, 1);
}

static int is_jpeg(const char *path) {
    unsigned char head[3] = {0};
    FILE *file = fopen(path, "rb");
    if (!file) return 0;
    size_t n = fread(head, 1, 3, file);
    fclose(file);
    return n == 3 && head[0] == 0xFF && head[1] == 0xD8 && head[2] == 0xFF;
}

/* Decodes a JPEG, scaled down by libjpeg by at most what keeps both sides at least bound. */
static int decode_jpeg(const char *path, int bound, Picture *out) {
    FILE *file = fopen(path, "rb");
    if (!file) return 0;
    struct jpeg_decompress_struct cinfo;
    JpegError error;
    volatile uint8_t *pixels = NULL;
    cinfo.err = jpeg_std_error(&error.base);
    error.base.error_exit = jpeg_fail;
    if (setjmp(error.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(file);
        free((void *) pixels);
        return 0;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, file);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    cinfo.scale_num = 1;
    cinfo.scale_denom = 1;
    while (bound > 0 && cinfo.scale_denom < 8
           && cinfo.image_width / (cinfo.scale_denom * 2) >= (unsigned) bound
           && cinfo.image_height / (cinfo.scale_denom * 2) >= (unsigned) bound) {
        cinfo.scale_denom *= 2;
    }
    jpeg_start_decompress(&cinfo);
    int width = cinfo.output_width, height = cinfo.output_height;
    pixels = malloc((size_t) width * height * 4);
    uint8_t *row = malloc((size_t) width * 3);
    while (cinfo.output_scanline < cinfo.output_height) {
        int y = cinfo.output_scanline;
        JSAMPROW rows[1] = {row};
        jpeg_read_scanlines(&cinfo, rows, 1);
        uint8_t *dst = (uint8_t *) pixels + (size_t) y * width * 4;
        for (int x = 0; x < width; x++) {
            dst[x * 4] = row[x * 3];
            dst[x * 4 + 1] = row[x * 3 + 1];
            dst[x * 4 + 2] = row[x * 3 + 2];
            dst[x * 4 + 3] = 255;
        }
    }
    free(row);
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(file);
    out->width = width;
    out->height = height;
    out->pixels = (uint8_t *) pixels;
    return 1;
}

static int encode_jpeg(const Picture *picture, const char *path) {
    FILE *file = fopen(path, "wb");
    if (!file) return 0;
    struct jpeg_compress_struct cinfo;
    JpegError error;
    uint8_t *volatile row = NULL;
    cinfo.err = jpeg_std_error(&error.base);
    error.base.error_exit = jpeg_fail;
    if (setjmp(error.jump)) {
        jpeg_destroy_compress(&cinfo);
        fclose(file);
        free(row);
        remove(path);
        return 0;
    }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, file);
    cinfo.image_width = picture->width;
    cinfo.image_height = picture->height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, 95, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    row = malloc((size_t) picture->width * 3);
    while (cinfo.next_scanline < cinfo.image_height) {
        const uint8_t *src = picture->pixels + (size_t) cinfo.next_scanline * picture->width * 4;
        for (int x = 0; x < picture->width; x++) {
            memcpy(row + x * 3, src + x * 4, 3);
        }
        JSAMPROW rows[1] = {row};
        jpeg_write_scanlines(&cinfo, rows, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    free(row);
    return fclose(file) == 0;
}

/* ------------------------------------------------ HEIF ------------------------------------------------ */

/* The primary image; libheif applies the file's rotation and mirroring. */
static int decode_heif(const char *path, Picture *out) {
    struct heif_context *ctx = heif_context_alloc();
    struct heif_image_handle *handle = NULL;
    struct heif_image *image = NULL;
    int ok = 0;
    if (heif_context_read_from_file(ctx, path, NULL).code == heif_error_Ok
        && heif_context_get_primary_image_handle(ctx, &handle).code == heif_error_Ok
        && heif_decode_image(handle, &image, heif_colorspace_RGB, heif_chroma_interleaved_RGBA, NULL).code
           == heif_error_Ok) {
        int stride;
        const uint8_t *plane = heif_image_get_plane_readonly(image, heif_channel_interleaved, &stride);
        out->width = heif_image_get_width(image, heif_channel_interleaved);
        out->height = heif_image_get_height(image, heif_channel_interleaved);
        out->pixels = malloc((size_t) out->width * out->height * 4);
        for (int y = 0; y < out->height; y++) {
            memcpy(out->pixels + (size_t) y * out->width * 4, plane + (size_t) y * stride, (size_t) out->width * 4);
        }
        ok = 1;
    }
    if (image) heif_image_release(image);
    if (handle) heif_image_handle_release(handle);
    heif_context_free(ctx);
    return ok;
}

static int encode_heif(const Picture *picture, const char *path) {
    struct heif_context *ctx = heif_context_alloc();
    struct heif_encoder *encoder = NULL;
    struct heif_image *image = NULL;
    int ok = 0;
    if (heif_context_get_encoder_for_format(ctx, heif_compression_HEVC, &encoder).code == heif_error_Ok
        && heif_image_create(picture->width, picture->height, heif_colorspace_RGB,
                             heif_chroma_interleaved_RGB, &image).code == heif_error_Ok
        && heif_image_add_plane(image, heif_channel_interleaved, picture->width, picture->height, 8).code
           == heif_error_Ok) {
        int stride;
        uint8_t *plane = heif_image_get_plane(image, heif_channel_interleaved, &stride);
        for (int y = 0; y < picture->height; y++) {
            const uint8_t *src = picture->pixels + (size_t) y * picture->width * 4;
            for (int x = 0; x < picture->width; x++) {
                memcpy(plane + (size_t) y * stride + x * 3, src + x * 4, 3);
            }
        }
        heif_encoder_set_lossy_quality(encoder, 90);
        ok = heif_context_encode_image(ctx, image, encoder, NULL, NULL).code == heif_error_Ok
             && heif_context_write_to_file(ctx, path).code == heif_error_Ok;
    }
    if (image) heif_image_release(image);
    if (encoder) heif_encoder_release(encoder);
    heif_context_free(ctx);
    return ok;
}

/* ---------------------------------------- PNG, GIF, BMP, WebP ---------------------------------------- */

/* WebP through libwebp, else PNG, BMP or a GIF's first frame through stb_image. */
static int decode_other(const char *path, Picture *out) {
    FILE *file = fopen(path, "rb");
    if (!file) return 0;
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    fseek(file, 0, SEEK_SET);
    uint8_t *data = size > 0 ? malloc((size_t) size) : NULL;
    int read = data && fread(data, 1, (size_t) size, file) == (size_t) size;
    fclose(file);
    int ok = 0;
    if (read && WebPGetInfo(data, (size_t) size, &out->width, &out->height)) {
        size_t length = (size_t) out->width * out->height * 4;
        out->pixels = malloc(length);
        ok = WebPDecodeRGBAInto(data, (size_t) size, out->pixels, length, out->width * 4) != NULL;
    } else if (read) {
        int channels;
        out->pixels = stbi_load_from_memory(data, (int) size, &out->width, &out->height, &channels, 4);
        ok = out->pixels != NULL;
    }
    free(data);
    if (!ok) {
        free(out->pixels);
        out->pixels = NULL;
    }
    return ok;
}

/* ------------------------------------------------ EXIF ------------------------------------------------ */

/* The file's EXIF: a JPEG's APP1, or a HEIF's Exif block (after its offset to the TIFF header). */
static ExifData *load_exif(const char *path) {
    if (is_jpeg(path)) {
        return exif_data_new_from_file(path);
    }
    ExifData *data = NULL;
    struct heif_context *ctx = heif_context_alloc();
    struct heif_image_handle *handle = NULL;
    heif_item_id id;
    if (heif_context_read_from_file(ctx, path, NULL).code == heif_error_Ok
        && heif_context_get_primary_image_handle(ctx, &handle).code == heif_error_Ok
        && heif_image_handle_get_list_of_metadata_block_IDs(handle, "Exif", &id, 1) == 1) {
        size_t size = heif_image_handle_get_metadata_size(handle, id);
        uint8_t *block = malloc(size + 6);
        if (size > 4 && heif_image_handle_get_metadata(handle, id, block + 6).code == heif_error_Ok) {
            size_t offset = 4 + ((size_t) block[6] << 24 | block[7] << 16 | block[8] << 8 | block[9]);
            if (offset < size) {
                uint8_t *tiff = block + 6 + offset - 6;
                memcpy(tiff, "Exif\0\0", 6);
                data = exif_data_new_from_data(tiff, (unsigned) (size - offset + 6));
            }
        }
        free(block);
    }
    if (handle) heif_image_handle_release(handle);
    heif_context_free(ctx);
    return data;
}

static ExifEntry *exif_entry(ExifData *data, ExifIfd ifd, int tag) {
    return exif_content_get_entry(data->ifd[ifd], (ExifTag) tag);
}

/* The index-th number of a numeric entry, or MISSING. */
static double exif_double(ExifData *data, ExifIfd ifd, int tag, unsigned index) {
    ExifEntry *entry = exif_entry(data, ifd, tag);
    if (!entry || index >= entry->components) return MISSING;
    ExifByteOrder order = exif_data_get_byte_order(data);
    const unsigned char *at = entry->data + index * exif_format_get_size(entry->format);
    switch (entry->format) {
        case EXIF_FORMAT_RATIONAL: {
            ExifRational r = exif_get_rational(at, order);
            return r.denominator ? (double) r.numerator / r.denominator : MISSING;
        }
        case EXIF_FORMAT_SRATIONAL: {
            ExifSRational r = exif_get_srational(at, order);
            return r.denominator ? (double) r.numerator / r.denominator : MISSING;
        }
        case EXIF_FORMAT_SHORT: return exif_get_short(at, order);
        case EXIF_FORMAT_SSHORT: return exif_get_sshort(at, order);
        case EXIF_FORMAT_LONG: return exif_get_long(at, order);
        case EXIF_FORMAT_SLONG: return exif_get_slong(at, order);
        case EXIF_FORMAT_BYTE: return *at;
        default: return MISSING;
    }
}

/* An integer entry, or 0 when it is missing. */
static int exif_int(ExifData *data, ExifIfd ifd, int tag) {
    double value = exif_double(data, ifd, tag, 0);
    return value == MISSING ? 0 : (int) value;
}

/* A text entry, or null when it is missing. */
static jstring exif_string(JNIEnv *env, ExifData *data, ExifIfd ifd, int tag) {
    ExifEntry *entry = exif_entry(data, ifd, tag);
    if (!entry || entry->format != EXIF_FORMAT_ASCII || !entry->size) return NULL;
    char *text = malloc(entry->size + 1);
    memcpy(text, entry->data, entry->size);
    text[entry->size] = 0;
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

static jstring not_null(JNIEnv *env, jstring value) {
    return value ? value : (*env)->NewStringUTF(env, "");
}

/* Degrees, minutes and seconds of a GPS latitude or longitude, with its N/S or E/W reference. */
static jobject coordinate(JNIEnv *env, ExifData *data, int tag, int ref_tag, double *decimal) {
    double parts[3];
    for (unsigned i = 0; i < 3; i++) parts[i] = exif_double(data, EXIF_IFD_GPS, tag, i);
    jstring ref = exif_string(env, data, EXIF_IFD_GPS, ref_tag);
    *decimal = MISSING;
    if (parts[0] != MISSING && parts[1] != MISSING
        && parts[2] != MISSING) {
        *decimal = parts[0] + parts[1] / 60 + parts[2] / 3600;
        const char *direction = ref ? (*env)->GetStringUTFChars(env, ref, NULL) : NULL;
        if (direction && (direction[0] == 'S' || direction[0] == 'W')) *decimal = -*decimal;
        if (direction) (*env)->ReleaseStringUTFChars(env, ref, direction);
    }
    jclass cls = (*env)->FindClass(env, ENTITY "GeoLocationCoordinate");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DDD" STR ")V");
    return (*env)->NewObject(env, cls, init, parts[0], parts[1], parts[2], ref);
}

static jobject exif_to_java(JNIEnv *env, ExifData *d) {
    char time[32] = "";
    double hms[3];
    for (unsigned i = 0; i < 3; i++) hms[i] = exif_double(d, EXIF_IFD_GPS, EXIF_TAG_GPS_TIME_STAMP, i);
    if (hms[2] != MISSING) {
        snprintf(time, sizeof time, "%02d:%02d:%02d", (int) hms[0], (int) hms[1], (int) hms[2]);
    }
    double latitude, longitude;
    jobject lat = coordinate(env, d, EXIF_TAG_GPS_LATITUDE, EXIF_TAG_GPS_LATITUDE_REF, &latitude);
    jobject lon = coordinate(env, d, EXIF_TAG_GPS_LONGITUDE, EXIF_TAG_GPS_LONGITUDE_REF, &longitude);

    jclass geoClass = (*env)->FindClass(env, ENTITY "GeoLocation");
    jobject geo = (*env)->NewObject(env, geoClass, (*env)->GetMethodID(env, geoClass, "<init>",
            "(DDDIDDDDDDDDDDI" STR STR STR "L" ENTITY "GeoLocationCoordinate;L" ENTITY "GeoLocationCoordinate;)V"),
            latitude, longitude, exif_double(d, EXIF_IFD_GPS, EXIF_TAG_GPS_ALTITUDE, 0),
            exif_int(d, EXIF_IFD_GPS, EXIF_TAG_GPS_ALTITUDE_REF), MISSING, MISSING, MISSING, MISSING,
            MISSING, MISSING, MISSING, MISSING, MISSING, exif_double(d, EXIF_IFD_GPS, EXIF_TAG_GPS_DOP, 0),
            exif_int(d, EXIF_IFD_GPS, EXIF_TAG_GPS_DIFFERENTIAL),
            not_null(env, exif_string(env, d, EXIF_IFD_GPS, EXIF_TAG_GPS_MAP_DATUM)),
            (*env)->NewStringUTF(env, time),
            not_null(env, exif_string(env, d, EXIF_IFD_GPS, EXIF_TAG_GPS_DATE_STAMP)), lat, lon);

    /* LensSpecification holds min and max focal length, then the f-numbers at each. */
    jclass lensClass = (*env)->FindClass(env, ENTITY "LensInfo");
    jobject lens = (*env)->NewObject(env, lensClass, (*env)->GetMethodID(env, lensClass, "<init>",
            "(DDDDDDDDI" STR STR ")V"),
            exif_double(d, EXIF_IFD_EXIF, 0xA432, 2), exif_double(d, EXIF_IFD_EXIF, 0xA432, 3),
            exif_double(d, EXIF_IFD_EXIF, 0xA432, 0), exif_double(d, EXIF_IFD_EXIF, 0xA432, 1),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_DIGITAL_ZOOM_RATIO, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_FOCAL_LENGTH_IN_35MM_FILM, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_FOCAL_PLANE_X_RESOLUTION, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_FOCAL_PLANE_Y_RESOLUTION, 0),
            exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_FOCAL_PLANE_RESOLUTION_UNIT),
            exif_string(env, d, EXIF_IFD_EXIF, 0xA433), exif_string(env, d, EXIF_IFD_EXIF, 0xA434));

    jclass calibrationClass = (*env)->FindClass(env, ENTITY "Calibration");
    jobject calibration = (*env)->NewObject(env, calibrationClass,
            (*env)->GetMethodID(env, calibrationClass, "<init>", "(DDD)V"), MISSING, MISSING, MISSING);

    int width = exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_PIXEL_X_DIMENSION);
    int height = exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_PIXEL_Y_DIMENSION);
    jclass exifClass = (*env)->FindClass(env, ENTITY "Exif");
    return (*env)->NewObject(env, exifClass, (*env)->GetMethodID(env, exifClass, "<init>",
            "(IIII" STR STR STR STR "IDDII" STR STR STR STR STR STR "DDIIDDDDDIIII"
            "L" ENTITY "Calibration;L" ENTITY "LensInfo;L" ENTITY "GeoLocation;)V"),
            width ? width : exif_int(d, EXIF_IFD_0, EXIF_TAG_IMAGE_WIDTH),
            height ? height : exif_int(d, EXIF_IFD_0, EXIF_TAG_IMAGE_LENGTH),
            exif_int(d, EXIF_IFD_INTEROPERABILITY, EXIF_TAG_RELATED_IMAGE_WIDTH),
            exif_int(d, EXIF_IFD_INTEROPERABILITY, EXIF_TAG_RELATED_IMAGE_LENGTH),
            exif_string(env, d, EXIF_IFD_0, EXIF_TAG_IMAGE_DESCRIPTION),
            exif_string(env, d, EXIF_IFD_0, EXIF_TAG_MAKE), exif_string(env, d, EXIF_IFD_0, EXIF_TAG_MODEL),
            exif_string(env, d, EXIF_IFD_EXIF, 0xA431), exif_int(d, EXIF_IFD_0, EXIF_TAG_ORIENTATION),
            exif_double(d, EXIF_IFD_0, EXIF_TAG_X_RESOLUTION, 0), exif_double(d, EXIF_IFD_0, EXIF_TAG_Y_RESOLUTION, 0),
            exif_int(d, EXIF_IFD_0, EXIF_TAG_RESOLUTION_UNIT), exif_int(d, EXIF_IFD_0, EXIF_TAG_BITS_PER_SAMPLE),
            exif_string(env, d, EXIF_IFD_0, EXIF_TAG_SOFTWARE), exif_string(env, d, EXIF_IFD_0, EXIF_TAG_DATE_TIME),
            exif_string(env, d, EXIF_IFD_EXIF, EXIF_TAG_DATE_TIME_ORIGINAL),
            exif_string(env, d, EXIF_IFD_EXIF, EXIF_TAG_DATE_TIME_DIGITIZED),
            exif_string(env, d, EXIF_IFD_EXIF, EXIF_TAG_SUB_SEC_TIME_ORIGINAL),
            exif_string(env, d, EXIF_IFD_0, EXIF_TAG_COPYRIGHT),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_EXPOSURE_TIME, 0), exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_FNUMBER, 0),
            exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_EXPOSURE_PROGRAM), exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_ISO_SPEED_RATINGS),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_SHUTTER_SPEED_VALUE, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_APERTURE_VALUE, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_BRIGHTNESS_VALUE, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_EXPOSURE_BIAS_VALUE, 0),
            exif_double(d, EXIF_IFD_EXIF, EXIF_TAG_FOCAL_LENGTH, 0), exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_FLASH),
            exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_METERING_MODE), exif_int(d, EXIF_IFD_EXIF, EXIF_TAG_LIGHT_SOURCE),
            0, calibration, lens, geo);
}

static jobject read_exif(JNIEnv *env, const char *path) {
    ExifData *data = load_exif(path);
    if (!data) return NULL;
    jobject exif = exif_to_java(env, data);
    exif_data_unref(data);
    return exif;
}

/* ----------------------------------------------- Images ----------------------------------------------- */

/* Applies the EXIF rotations 3, 6 and 8 to the picture. */
static void orient(Picture *picture, int orientation) {
    if (orientation != 3 && orientation != 6 && orientation != 8) return;
    int w = picture->width, h = picture->height, swap = orientation != 3;
    int ow = swap ? h : w, oh = swap ? w : h;
    uint32_t *src = (uint32_t *) picture->pixels, *dst = malloc((size_t) w * h * 4);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int nx, ny;
            switch (orientation) {
                case 3: nx = w - 1 - x; ny = h - 1 - y; break;
                case 6: nx = h - 1 - y; ny = x; break;
                default: nx = y; ny = w - 1 - x; break;
            }
            dst[(size_t) ny * ow + nx] = src[(size_t) y * w + x];
        }
    }
    free(picture->pixels);
    picture->pixels = (uint8_t *) dst;
    picture->width = ow;
    picture->height = oh;
}

/* Decodes any gallery image upright; a JPEG may come out larger than bound, never smaller. */
static int decode_file(const char *path, int bound, Picture *picture) {
    if (!is_jpeg(path)) return decode_heif(path, picture) || decode_other(path, picture);
    if (!decode_jpeg(path, bound, picture)) return 0;
    ExifData *data = exif_data_new_from_file(path);
    if (data) {
        orient(picture, exif_int(data, EXIF_IFD_0, EXIF_TAG_ORIENTATION));
        exif_data_unref(data);
    }
    return 1;
}

/*
 * Builds an ARGB_8888 Bitmap scaled so neither side exceeds size (size <= 0: full size), telling
 * the listener after each band of rows. NULL when the listener cancels.
 */
static jobject to_bitmap(JNIEnv *env, const Picture *picture, int size, jstring path, jobject listener) {
    double scale = 1;
    int longest = picture->width > picture->height ? picture->width : picture->height;
    if (size > 0 && longest > size) scale = (double) size / longest;
    int w = (int) (picture->width * scale), h = (int) (picture->height * scale);
    if (w < 1) w = 1;
    if (h < 1) h = 1;
    jintArray colors = (*env)->NewIntArray(env, w * h);
    if (!colors) return NULL;
    jint *out = (*env)->GetIntArrayElements(env, colors, NULL);
    jmethodID onDecodeTile = NULL;
    if (listener) {
        jclass listenerClass = (*env)->GetObjectClass(env, listener);
        onDecodeTile = (*env)->GetMethodID(env, listenerClass, "onDecodeTile", "(" STR "II)Z");
    }
    int band = h / 8 > 0 ? h / 8 : 1;
    for (int y = 0; y < h; y++) {
        const uint8_t *row = picture->pixels + (size_t) (y * picture->height / h) * picture->width * 4;
        for (int x = 0; x < w; x++) {
            const uint8_t *p = row + (size_t) (x * picture->width / w) * 4;
            out[(size_t) y * w + x] = (jint) ((uint32_t) p[3] << 24 | p[0] << 16 | p[1] << 8 | p[2]);
        }
        if (onDecodeTile && ((y + 1) % band == 0 || y + 1 == h)
            && (*env)->CallBooleanMethod(env, listener, onDecodeTile, path, y + 1, h)) {
            (*env)->ReleaseIntArrayElements(env, colors, out, JNI_ABORT);
            return NULL;
        }
    }
    (*env)->ReleaseIntArrayElements(env, colors, out, 0);
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject config = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, bitmapClass, create, colors, w, h, config);
}

static jobject decode_to_image(JNIEnv *env, jstring jpath, jint size, jobject listener, int with_exif) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    Picture picture = {0, 0, NULL};
    jobject image = NULL;
    if (decode_file(path, size, &picture)) {
        jobject bitmap = to_bitmap(env, &picture, size, jpath, listener);
        free(picture.pixels);
        if (bitmap && !(*env)->ExceptionCheck(env)) {
            jobject exif = with_exif ? read_exif(env, path) : NULL;
            jclass imageClass = (*env)->FindClass(env, ENTITY "Image");
            jmethodID init = (*env)->GetMethodID(env, imageClass, "<init>",
                    "(L" ENTITY "Exif;Landroid/graphics/Bitmap;)V");
            image = (*env)->NewObject(env, imageClass, init, exif, bitmap);
        }
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return image;
}

/* Decodes src (upright, full size) and writes it with the encoder. */
static jboolean convert(JNIEnv *env, jstring jsrc, jstring jdst, int (*encode)(const Picture *, const char *)) {
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    Picture picture = {0, 0, NULL};
    jboolean ok = decode_file(src, 0, &picture) && encode(&picture, dst);
    free(picture.pixels);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jdst, dst);
    return ok;
}

/* ------------------------------------------------ JNI ------------------------------------------------- */

JNIEXPORT void JNICALL
Java_luma_hevc_heif_image_viewer_converter_LumaApplication_initNative(JNIEnv *env, jobject thiz, jboolean isRelease) {
    heif_init(NULL);
}

JNIEXPORT jobject JNICALL
Java_luma_hevc_heif_image_viewer_converter_HeifImageDecoder_decodeImageThumbnail(JNIEnv *env, jclass cls,
                                                                                 jstring path, jint size) {
    return decode_to_image(env, path, size, NULL, 0);
}

JNIEXPORT jobject JNICALL
Java_luma_hevc_heif_image_viewer_converter_HeifImageDecoder_decodeImage(JNIEnv *env, jclass cls, jstring path,
                                                                        jint size, jobject listener) {
    return decode_to_image(env, path, size, listener, 1);
}

JNIEXPORT jboolean JNICALL
Java_luma_hevc_heif_image_viewer_converter_HeifImageDecoder_convertToJpeg(JNIEnv *env, jclass cls, jstring src,
                                                                          jstring dst) {
    return convert(env, src, dst, encode_jpeg);
}

JNIEXPORT jboolean JNICALL
Java_luma_hevc_heif_image_viewer_converter_HeifImageDecoder_convertToHeic(JNIEnv *env, jclass cls, jstring src,
                                                                          jstring dst) {
    return convert(env, src, dst, encode_heif);
}

JNIEXPORT jobject JNICALL
Java_luma_hevc_heif_image_viewer_converter_HeifImageDecoder_readExif(JNIEnv *env, jclass cls, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    jobject exif = read_exif(env, path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return exif;
}
