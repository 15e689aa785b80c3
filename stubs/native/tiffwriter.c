/*
 * Stand-in for the native TIFF writer behind io.gallero.tiffwriter.NativeTIFFWriter. It writes real
 * multi-page TIFF files with libtiff, one page per bitmap or per image file (JPEG or PNG, decoded
 * with libjpeg and libpng), honouring TIFFWriterParameters: the compression tag, the dpi, the
 * binarize filter (1-bit pages, which the CCITT compressions need) and the user-defined fields.
 * Any failure (missing or undecodable file, a parameter or page libtiff refuses) gives false.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include <png.h>
#include <tiffio.h>

/* One page: 8-bit RGB pixels, rows top to bottom. */
typedef struct { int width, height; unsigned char *rgb; } page;

typedef struct { TIFFFieldInfo info; uint32_t ival; double dval; char *sval; } user_field;

typedef struct { int compression, binarize, dpi, count; user_field *fields; } options;

typedef int (*page_loader)(JNIEnv *env, jobject input, page *p);

static jobject call_object(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
    return m ? (*env)->CallObjectMethod(env, o, m) : NULL;
}

static jint call_int(JNIEnv *env, jobject o, const char *name) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()I");
    return m ? (*env)->CallIntMethod(env, o, m) : 0;
}

static char *copy_string(JNIEnv *env, jstring s, const char *fallback) {
    if (!s) return fallback ? strdup(fallback) : NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int read_field(JNIEnv *env, jobject f, user_field *u) {
    jobject tag = call_object(env, f, "getFieldTag", "()Ljava/lang/Integer;");
    jobject type = call_object(env, f, "getFieldType", "()Lio/gallero/tiffwriter/model/TIFFWriterUserDefinedFieldType;");
    if (!tag || !type) return 0;
    u->info.field_tag = (uint32_t) call_int(env, tag, "intValue");
    u->info.field_readcount = u->info.field_writecount = 1;
    u->info.field_bit = FIELD_CUSTOM;
    u->info.field_oktochange = 1;
    u->info.field_name = copy_string(env, call_object(env, f, "getFieldName", "()Ljava/lang/String;"), "UserDefined");
    jobject value;
    switch (call_int(env, type, "getId")) {
    case 0:
        if (!(value = call_object(env, f, "getIntValue", "()Ljava/lang/Integer;"))) return 0;
        jint i = call_int(env, value, "intValue");
        u->info.field_type = i < 0 ? TIFF_SLONG : TIFF_LONG;
        u->ival = (uint32_t) i;
        return 1;
    case 1:
        if (!(value = call_object(env, f, "getDoubleValue", "()Ljava/lang/Double;"))) return 0;
        u->info.field_type = TIFF_DOUBLE;
        u->dval = (*env)->CallDoubleMethod(env, value,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, value), "doubleValue", "()D"));
        return 1;
    case 2:
        u->info.field_type = TIFF_ASCII;
        u->info.field_readcount = u->info.field_writecount = TIFF_VARIABLE;
        return (u->sval = copy_string(env, call_object(env, f, "getStringValue", "()Ljava/lang/String;"), NULL)) != NULL;
    }
    return 0;
}

static int read_options(JNIEnv *env, jobject params, options *o) {
    o->compression = COMPRESSION_NONE;
    if (!params) return 1;
    jclass c = (*env)->GetObjectClass(env, params);
    o->binarize = (*env)->GetIntField(env, params, (*env)->GetFieldID(env, c, "binarizeFilter", "I"));
    o->dpi = (*env)->GetIntField(env, params, (*env)->GetFieldID(env, c, "dpi", "I"));
    jobject comp = (*env)->GetObjectField(env, params,
        (*env)->GetFieldID(env, c, "compression", "Lio/gallero/tiffwriter/model/TIFFWriterCompressionOptions;"));
    if (comp) o->compression = (*env)->GetIntField(env, comp, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, comp), "id", "I"));
    jobject list = (*env)->GetObjectField(env, params, (*env)->GetFieldID(env, c, "userDefinedFields", "Ljava/util/ArrayList;"));
    if (!list) return 1;
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "get", "(I)Ljava/lang/Object;");
    int n = call_int(env, list, "size");
    o->fields = calloc(n > 0 ? n : 1, sizeof(user_field));
    int ok = 1;
    for (; ok && o->count < n; o->count++) {
        (*env)->PushLocalFrame(env, 16);
        jobject f = (*env)->CallObjectMethod(env, list, get, o->count);
        ok = f && read_field(env, f, &o->fields[o->count]);
        (*env)->PopLocalFrame(env, NULL);
    }
    return ok;
}

static void free_options(options *o) {
    for (int i = 0; i < o->count; i++) {
        free(o->fields[i].info.field_name);
        free(o->fields[i].sval);
    }
    free(o->fields);
}

/* Makes each user-defined field known to libtiff (each new directory forgets them); a tag it
 * already knows must have the same type. */
static int merge_fields(TIFF *tif, const options *o) {
    for (int i = 0; i < o->count; i++) {
        const TIFFFieldInfo *info = &o->fields[i].info;
        if (!TIFFFindField(tif, info->field_tag, TIFF_ANY) && TIFFMergeFieldInfo(tif, info, 1) != 0) return 0;
        const TIFFField *fd = TIFFFindField(tif, info->field_tag, info->field_type);
        if (!fd || TIFFFieldPassCount(fd) || (info->field_type != TIFF_ASCII && TIFFFieldWriteCount(fd) != 1)) return 0;
    }
    return 1;
}

static int set_field(TIFF *tif, const user_field *u) {
    switch (u->info.field_type) {
    case TIFF_DOUBLE: return TIFFSetField(tif, u->info.field_tag, u->dval);
    case TIFF_ASCII: return TIFFSetField(tif, u->info.field_tag, u->sval);
    default: return TIFFSetField(tif, u->info.field_tag, u->ival);
    }
}

static int write_page(TIFF *tif, const options *o, const page *p, int index, int count) {
    int bilevel = o->binarize != 0;
    TIFFSetField(tif, TIFFTAG_SUBFILETYPE, FILETYPE_PAGE);
    TIFFSetField(tif, TIFFTAG_PAGENUMBER, index, count);
    TIFFSetField(tif, TIFFTAG_IMAGEWIDTH, p->width);
    TIFFSetField(tif, TIFFTAG_IMAGELENGTH, p->height);
    TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, bilevel ? 1 : 8);
    TIFFSetField(tif, TIFFTAG_SAMPLESPERPIXEL, bilevel ? 1 : 3);
    TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, bilevel ? PHOTOMETRIC_MINISWHITE : PHOTOMETRIC_RGB);
    TIFFSetField(tif, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    if (!TIFFSetField(tif, TIFFTAG_COMPRESSION, o->compression)) return 0;
    TIFFSetField(tif, TIFFTAG_ROWSPERSTRIP, TIFFDefaultStripSize(tif, 0));
    if (o->dpi > 0) {
        TIFFSetField(tif, TIFFTAG_XRESOLUTION, (float) o->dpi);
        TIFFSetField(tif, TIFFTAG_YRESOLUTION, (float) o->dpi);
        TIFFSetField(tif, TIFFTAG_RESOLUTIONUNIT, RESUNIT_INCH);
    }
    if (!merge_fields(tif, o)) return 0;
    for (int i = 0; i < o->count; i++)
        if (!set_field(tif, &o->fields[i])) return 0;

    unsigned char *row = malloc(TIFFScanlineSize(tif));
    int ok = row != NULL;
    for (int y = 0; ok && y < p->height; y++) {
        const unsigned char *src = p->rgb + (size_t) y * p->width * 3;
        if (bilevel) {
            /* 1 is black (min-is-white): pixels darker than mid grey */
            memset(row, 0, (p->width + 7) / 8);
            for (int x = 0; x < p->width; x++, src += 3)
                if (src[0] * 299 + src[1] * 587 + src[2] * 114 < 128 * 1000) row[x / 8] |= 0x80 >> (x % 8);
        } else {
            memcpy(row, src, (size_t) p->width * 3);
        }
        ok = TIFFWriteScanline(tif, row, y, 0) >= 0;
    }
    free(row);
    return ok && TIFFWriteDirectory(tif);
}

static int bitmap_page(JNIEnv *env, jobject bitmap, page *p) {
    if (!bitmap) return 0;
    jclass c = (*env)->GetObjectClass(env, bitmap);
    p->width = call_int(env, bitmap, "getWidth");
    p->height = call_int(env, bitmap, "getHeight");
    if (p->width <= 0 || p->height <= 0) return 0;
    jintArray pixels = (*env)->NewIntArray(env, p->width * p->height);
    if (!pixels) return 0;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
                           pixels, 0, p->width, 0, 0, p->width, p->height);
    if ((*env)->ExceptionCheck(env)) return 0;
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    size_t n = (size_t) p->width * p->height;
    if ((p->rgb = malloc(n * 3)))
        for (size_t i = 0; i < n; i++) {
            p->rgb[i * 3] = (argb[i] >> 16) & 0xff;
            p->rgb[i * 3 + 1] = (argb[i] >> 8) & 0xff;
            p->rgb[i * 3 + 2] = argb[i] & 0xff;
        }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    return p->rgb != NULL;
}

struct jpeg_failure { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void jpeg_fail(j_common_ptr c) { longjmp(((struct jpeg_failure *) c->err)->jump, 1); }

static int decode_jpeg(FILE *f, page *p) {
    struct jpeg_decompress_struct cinfo;
    struct jpeg_failure err;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_fail;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        return 0;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, f);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    p->width = cinfo.output_width;
    p->height = cinfo.output_height;
    if (!(p->rgb = malloc((size_t) p->width * p->height * 3))) longjmp(err.jump, 1);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = p->rgb + (size_t) cinfo.output_scanline * p->width * 3;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    return 1;
}

static int decode_png(const char *path, page *p) {
    png_image img;
    memset(&img, 0, sizeof img);
    img.version = PNG_IMAGE_VERSION;
    if (!png_image_begin_read_from_file(&img, path)) return 0;
    img.format = PNG_FORMAT_RGB;
    p->width = img.width;
    p->height = img.height;
    png_color white = { 255, 255, 255 };
    if ((p->rgb = malloc(PNG_IMAGE_SIZE(img))) && png_image_finish_read(&img, &white, p->rgb, 0, NULL)) return 1;
    png_image_free(&img);
    return 0;
}

static int file_page(JNIEnv *env, jobject path, page *p) {
    char *name = copy_string(env, (jstring) path, NULL);
    FILE *f = name ? fopen(name, "rb") : NULL;
    unsigned char magic[8] = { 0 };
    int ok = 0;
    if (f && fread(magic, 1, sizeof magic, f) == sizeof magic) {
        if (magic[0] == 0xff && magic[1] == 0xd8) {
            rewind(f);
            ok = decode_jpeg(f, p);
        } else if (!png_sig_cmp(magic, 0, sizeof magic)) {
            ok = decode_png(name, p);
        }
    }
    if (f) fclose(f);
    free(name);
    return ok;
}

static jboolean write_tiff(JNIEnv *env, jobjectArray inputs, jstring path, jobject params, page_loader load) {
    options o = { 0 };
    int n = inputs ? (*env)->GetArrayLength(env, inputs) : 0;
    char *out = copy_string(env, path, NULL);
    int ok = n > 0 && out && read_options(env, params, &o);
    TIFF *tif = ok ? TIFFOpen(out, "w") : NULL;
    ok = tif != NULL;
    for (int i = 0; ok && i < n; i++) {
        page p = { 0 };
        (*env)->PushLocalFrame(env, 16);
        ok = load(env, (*env)->GetObjectArrayElement(env, inputs, i), &p) && write_page(tif, &o, &p, i, n);
        (*env)->PopLocalFrame(env, NULL);
        free(p.rgb);
    }
    if (tif) {
        TIFFClose(tif);
        if (!ok) remove(out);
    }
    /* A Java exception raised while reading the inputs becomes a plain failure. */
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    free_options(&o);
    free(out);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_io_gallero_tiffwriter_NativeTIFFWriter_writeTIFF(JNIEnv *env, jclass cls, jobjectArray images,
                                                      jstring filePath, jobject params) {
    return write_tiff(env, images, filePath, params, bitmap_page);
}

JNIEXPORT jboolean JNICALL
Java_io_gallero_tiffwriter_NativeTIFFWriter_writeTIFFFromFilePaths(JNIEnv *env, jclass cls, jobjectArray paths,
                                                                  jstring filePath, jobject params) {
    return write_tiff(env, paths, filePath, params, file_page);
}
