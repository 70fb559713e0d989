/*
 * Stand-in for libGM_EncoderJNI.so, the vendor's native Grid Matrix encoder behind
 * com.garrovo.encoder.GM_Encoder (not in the repository, served by no registry).
 * Encoding is done by zint (libzint, BARCODE_GRIDMATRIX); this file keeps the encoder's
 * settings in the Java handle buffer, hands them and the data to zint and turns zint's
 * raster into a 1-bit BMP for get_bmp_data and save_bmp. Negative results mean failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zint.h>

#define GM_MAGIC 0x474d4531
#define GM_MAX_VER 13
#define GM_MAX_ECL 5
#define GM_MAX_MODULE 200

/* 编码器状态，保存在 Java 端的 m_enc 句柄数组里 */
typedef struct {
    int magic;
    int min_ecl, ver;
    int actual_ecl, actual_ver;
    int module_w, module_h;
    int qz_l, qz_r, qz_t, qz_b;
    int dpi;
    int dark_color, light_color;
    int dark_bit;
    int bmp_size;
    unsigned char *bmp;
} gm_enc;

static int load(JNIEnv *env, jbyteArray enc, gm_enc *st)
{
    if (enc == NULL || (*env)->GetArrayLength(env, enc) < (jsize) sizeof(gm_enc))
        return -1;
    (*env)->GetByteArrayRegion(env, enc, 0, sizeof(gm_enc), (jbyte *) st);
    return st->magic == GM_MAGIC ? 0 : -1;
}

static void store(JNIEnv *env, jbyteArray enc, const gm_enc *st)
{
    (*env)->SetByteArrayRegion(env, enc, 0, sizeof(gm_enc), (const jbyte *) st);
}

static void put16(unsigned char *p, int v) { p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; }
static void put32(unsigned char *p, int v) { put16(p, v); put16(p + 2, (v >> 16) & 0xffff); }

/* 把 zint 的 RGB 光栅转成 1 位 BMP：模块宽高、四边空白、颜色、深色位和 dpi 都在这里落到图上 */
static int make_bmp(gm_enc *st, const struct zint_symbol *s, int ws_x, int ws_y)
{
    int mw = st->module_w, mh = st->module_h;
    int extra_l = (st->qz_l - ws_x) * mw, extra_t = (st->qz_t - ws_y) * mw;
    int src_w = s->bitmap_width, src_h = s->bitmap_height;
    int pad_w = src_w + (st->qz_l + st->qz_r - 2 * ws_x) * mw;
    int pad_h = src_h + (st->qz_t + st->qz_b - 2 * ws_y) * mw;
    int out_w = pad_w, out_h = pad_h * mh / mw;
    int stride = ((out_w + 31) / 32) * 4;
    int offset = 14 + 40 + 8, size = offset + stride * out_h;
    int ppm = (int) (st->dpi * 10000L / 254);
    unsigned char fg_r = (st->dark_color >> 16) & 0xff, fg_g = (st->dark_color >> 8) & 0xff, fg_b = st->dark_color & 0xff;
    unsigned char *b = calloc(1, size);
    int x, y, i;
    if (b == NULL)
        return -1;
    b[0] = 'B'; b[1] = 'M';
    put32(b + 2, size); put32(b + 10, offset);
    put32(b + 14, 40); put32(b + 18, out_w); put32(b + 22, out_h);
    put16(b + 26, 1); put16(b + 28, 1); put32(b + 34, stride * out_h);
    put32(b + 38, ppm); put32(b + 42, ppm); put32(b + 46, 2); put32(b + 50, 2);
    /* 调色板：dark_bit 号是深色，另一个是浅色（BGR0） */
    for (i = 0; i < 2; i++) {
        int c = (i == st->dark_bit) ? st->dark_color : st->light_color;
        unsigned char *p = b + 54 + 4 * i;
        p[0] = c & 0xff; p[1] = (c >> 8) & 0xff; p[2] = (c >> 16) & 0xff;
    }
    for (y = 0; y < out_h; y++) {
        /* BMP 自下而上存行 */
        unsigned char *row = b + offset + (out_h - 1 - y) * stride;
        int sy = y * mw / mh - extra_t;
        for (x = 0; x < out_w; x++) {
            int sx = x - extra_l, dark = 0, bit;
            if (sx >= 0 && sx < src_w && sy >= 0 && sy < src_h) {
                const unsigned char *px = s->bitmap + 3 * (sy * src_w + sx);
                dark = px[0] == fg_r && px[1] == fg_g && px[2] == fg_b;
            }
            bit = dark ? st->dark_bit : !st->dark_bit;
            if (bit)
                row[x >> 3] |= 0x80 >> (x & 7);
        }
    }
    free(st->bmp);
    st->bmp = b;
    st->bmp_size = size;
    return 0;
}

/* 把设置交给 zint：纠错等级、版本、模块尺寸、空白区和颜色；file 非空时编码文件内容 */
static int encode(JNIEnv *env, jbyteArray enc, const unsigned char *data, int len, const char *file)
{
    gm_enc st;
    struct zint_symbol *s;
    int ws_x, ws_y, r;
    if (load(env, enc, &st) < 0)
        return -1;
    s = ZBarcode_Create();
    if (s == NULL)
        return -1;
    ws_x = st.qz_l < st.qz_r ? st.qz_l : st.qz_r;
    ws_y = st.qz_t < st.qz_b ? st.qz_t : st.qz_b;
    s->symbology = BARCODE_GRIDMATRIX;
    s->input_mode = DATA_MODE;
    s->option_1 = st.min_ecl;
    s->option_2 = st.ver;
    s->scale = st.module_w / 2.0f;
    s->whitespace_width = ws_x;
    s->whitespace_height = ws_y;
    snprintf(s->fgcolour, sizeof(s->fgcolour), "%06X", st.dark_color & 0xffffff);
    snprintf(s->bgcolour, sizeof(s->bgcolour), "%06X", st.light_color & 0xffffff);
    r = file ? ZBarcode_Encode_File_and_Buffer(s, file, 0) : ZBarcode_Encode_and_Buffer(s, data, len, 0);
    if (r >= ZINT_ERROR || s->bitmap == NULL) {
        ZBarcode_Delete(s);
        return -1;
    }
    st.actual_ver = (s->width - 12) / 6;
    st.actual_ecl = s->option_1;
    r = make_bmp(&st, s, ws_x, ws_y);
    ZBarcode_Delete(s);
    store(env, enc, &st);
    return r;
}

static char *file_name(JNIEnv *env, jbyteArray name)
{
    jsize n;
    char *p;
    if (name == NULL)
        return NULL;
    n = (*env)->GetArrayLength(env, name);
    p = malloc(n + 1);
    if (p == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, name, 0, n, (jbyte *) p);
    p[n] = 0;
    return p;
}

#define ENC_FN(ret, name) JNIEXPORT ret JNICALL Java_com_garrovo_encoder_GM_1Encoder_##name

ENC_FN(jint, create_1jni)(JNIEnv *env, jobject self, jbyteArray enc)
{
    gm_enc st;
    if (enc == NULL || (*env)->GetArrayLength(env, enc) < (jsize) sizeof(gm_enc))
        return -1;
    memset(&st, 0, sizeof(st));
    st.magic = GM_MAGIC;
    st.min_ecl = 1;
    st.module_w = st.module_h = 4;
    st.qz_l = st.qz_r = st.qz_t = st.qz_b = 6;
    st.dpi = 96;
    st.light_color = 0xffffff;
    store(env, enc, &st);
    return 0;
}

ENC_FN(void, destroy_1jni)(JNIEnv *env, jobject self, jbyteArray enc)
{
    gm_enc st;
    if (load(env, enc, &st) < 0)
        return;
    free(st.bmp);
    memset(&st, 0, sizeof(st));
    store(env, enc, &st);
}

/* 取值/设值的公共写法：range 检查后写回句柄 */
#define GETTER(name, field) \
    ENC_FN(jint, name)(JNIEnv *env, jobject self, jbyteArray enc) \
    { gm_enc st; return load(env, enc, &st) < 0 ? -1 : st.field; }
#define SETTER(name, lo, hi, assign) \
    ENC_FN(jint, name)(JNIEnv *env, jobject self, jbyteArray enc, jint v) \
    { gm_enc st; if (load(env, enc, &st) < 0 || v < (lo) || v > (hi)) return -1; assign; store(env, enc, &st); return 0; }

SETTER(set_1min_1ecl_1jni, 1, GM_MAX_ECL, st.min_ecl = v)
GETTER(get_1min_1ecl_1jni, min_ecl)
SETTER(set_1encode_1ver_1jni, 0, GM_MAX_VER, st.ver = v)
GETTER(get_1encode_1ver_1jni, ver)
SETTER(set_1module_1size_1jni, 1, GM_MAX_MODULE, st.module_w = st.module_h = v)
SETTER(set_1module_1width_1jni, 1, GM_MAX_MODULE, st.module_w = v)
SETTER(set_1module_1height_1jni, 1, GM_MAX_MODULE, st.module_h = v)
SETTER(set_1qz_1size_1jni, 0, 100, st.qz_l = st.qz_r = st.qz_t = st.qz_b = v)
SETTER(set_1qz_1left_1jni, 0, 100, st.qz_l = v)
SETTER(set_1qz_1right_1jni, 0, 100, st.qz_r = v)
SETTER(set_1qz_1top_1jni, 0, 100, st.qz_t = v)
SETTER(set_1qz_1bottom_1jni, 0, 100, st.qz_b = v)
SETTER(set_1dpi_1jni, 1, 100000, st.dpi = v)
GETTER(get_1dpi_1jni, dpi)
SETTER(set_1dark_1color_1jni, 0, 0xffffff, st.dark_color = v)
GETTER(get_1dark_1color_1jni, dark_color)
SETTER(set_1light_1color_1jni, 0, 0xffffff, st.light_color = v)
GETTER(get_1light_1color_1jni, light_color)
SETTER(set_1dark_1bit_1jni, 0, 1, st.dark_bit = v)
GETTER(get_1dark_1bit_1jni, dark_bit)

/* 实际纠错等级与版本只在编码成功后才有 */
ENC_FN(jint, get_1actual_1ecl_1jni)(JNIEnv *env, jobject self, jbyteArray enc)
{
    gm_enc st;
    return load(env, enc, &st) < 0 || st.bmp == NULL ? -1 : st.actual_ecl;
}

ENC_FN(jint, get_1actual_1ver_1jni)(JNIEnv *env, jobject self, jbyteArray enc)
{
    gm_enc st;
    return load(env, enc, &st) < 0 || st.bmp == NULL ? -1 : st.actual_ver;
}

/* 图像宽高：版本 ver 的符号有 6*ver+12 个模块，加上两边空白再乘模块尺寸；ver 为 0 时用实际版本 */
static int image_side(JNIEnv *env, jbyteArray enc, int ver, int ecl, int horizontal)
{
    gm_enc st;
    int modules;
    if (load(env, enc, &st) < 0 || ecl < 0 || ecl > GM_MAX_ECL || ver < 0 || ver > GM_MAX_VER)
        return -1;
    if (ver == 0) {
        if (st.bmp == NULL)
            return -1;
        ver = st.actual_ver;
    }
    modules = 6 * ver + 12;
    return horizontal ? (modules + st.qz_l + st.qz_r) * st.module_w : (modules + st.qz_t + st.qz_b) * st.module_h;
}

ENC_FN(jint, get_1image_1width_1jni)(JNIEnv *env, jobject self, jbyteArray enc, jint ver, jint ecl)
{
    return image_side(env, enc, ver, ecl, 1);
}

ENC_FN(jint, get_1image_1height_1jni)(JNIEnv *env, jobject self, jbyteArray enc, jint ver, jint ecl)
{
    return image_side(env, enc, ver, ecl, 0);
}

ENC_FN(jint, encode_1data_1jni)(JNIEnv *env, jobject self, jbyteArray enc, jbyteArray data, jint len)
{
    jbyte *bytes;
    int r;
    if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data))
        return -1;
    bytes = malloc(len);
    if (bytes == NULL)
        return -1;
    (*env)->GetByteArrayRegion(env, data, 0, len, bytes);
    r = encode(env, enc, (const unsigned char *) bytes, len, NULL);
    free(bytes);
    return r;
}

ENC_FN(jint, encode_1file_1jni)(JNIEnv *env, jobject self, jbyteArray enc, jbyteArray fileName)
{
    char *name = file_name(env, fileName);
    int r;
    if (name == NULL)
        return -1;
    r = encode(env, enc, NULL, 0, name);
    free(name);
    return r;
}

ENC_FN(jint, get_1bmp_1data_1size_1jni)(JNIEnv *env, jobject self, jbyteArray enc)
{
    gm_enc st;
    return load(env, enc, &st) < 0 || st.bmp == NULL ? -1 : st.bmp_size;
}

ENC_FN(jint, get_1bmp_1data_1jni)(JNIEnv *env, jobject self, jbyteArray enc, jbyteArray out)
{
    gm_enc st;
    if (load(env, enc, &st) < 0 || st.bmp == NULL || out == NULL || (*env)->GetArrayLength(env, out) < st.bmp_size)
        return -1;
    (*env)->SetByteArrayRegion(env, out, 0, st.bmp_size, (const jbyte *) st.bmp);
    return st.bmp_size;
}

ENC_FN(jint, save_1bmp_1jni)(JNIEnv *env, jobject self, jbyteArray enc, jbyteArray fileName)
{
    gm_enc st;
    char *name;
    FILE *f;
    int ok;
    if (load(env, enc, &st) < 0 || st.bmp == NULL)
        return -1;
    name = file_name(env, fileName);
    if (name == NULL)
        return -1;
    f = fopen(name, "wb");
    free(name);
    if (f == NULL)
        return -1;
    ok = fwrite(st.bmp, 1, st.bmp_size, f) == (size_t) st.bmp_size;
    ok = (fclose(f) == 0) && ok;
    return ok ? 0 : -1;
}
