/*
 * Stand-in for libGMYDecoderJNI.so, the vendor's native Grid Matrix decoder behind
 * com.garrovo.decoder.GMYDecoder (not in the repository, served by no registry).
 * No served package decodes Grid Matrix, so nothing is decoded here: init keeps the Handler
 * it is given, release drops it, and every decode call reports DECODE_FAIL through that
 * Handler and returns -1.
 */
#include <jni.h>

/* GMYDecoder.DECODE_FAIL */
#define DECODE_FAIL 3

static jobject msg_handler;

#define DEC_FN(ret, name) JNIEXPORT ret JNICALL Java_com_garrovo_decoder_GMYDecoder_##name

DEC_FN(jint, init_1jni)(JNIEnv *env, jclass cls, jobject context, jobject handler, jstring serverIp)
{
    if (handler == NULL)
        return -1;
    if (msg_handler != NULL)
        (*env)->DeleteGlobalRef(env, msg_handler);
    msg_handler = (*env)->NewGlobalRef(env, handler);
    return 0;
}

DEC_FN(jint, release_1jni)(JNIEnv *env, jclass cls)
{
    if (msg_handler != NULL) {
        (*env)->DeleteGlobalRef(env, msg_handler);
        msg_handler = NULL;
    }
    return 0;
}

/* 识别失败：通过 init 时给的 Handler 发出 DECODE_FAIL */
static jint decode_fail(JNIEnv *env)
{
    jobject handler = msg_handler;
    if (handler != NULL) {
        jclass hc = (*env)->GetObjectClass(env, handler);
        jmethodID send = (*env)->GetMethodID(env, hc, "sendEmptyMessage", "(I)Z");
        if (send != NULL)
            (*env)->CallBooleanMethod(env, handler, send, DECODE_FAIL);
        (*env)->DeleteLocalRef(env, hc);
    }
    return -1;
}

DEC_FN(jint, grayImageDecode_1jni)(JNIEnv *env, jclass cls, jbyteArray img, jint imgW, jint imgH,
                                   jint l, jint t, jint r, jint b, jstring ext)
{
    return decode_fail(env);
}

DEC_FN(jint, yuv420spImageDecode_1jni)(JNIEnv *env, jclass cls, jbyteArray img, jint imgW, jint imgH,
                                       jint l, jint t, jint r, jint b, jstring ext)
{
    return decode_fail(env);
}
