/*
 * Stand-in for the app's native audio engine "native-lib" (loaded by
 * info.obberex.earaids.jfreeChartWapper.DrawChart), which can't be had. It has exactly the
 * native methods DrawChart declares and does plain work computed from what it is given:
 * - processStream: interleaved stereo 16-bit samples in, the same layout and count out; even
 *   (left) samples times the left gain, odd (right) ones times the right gain, clipped to 16 bit;
 *   all zero while the microphone is disabled. Gains are linear factors (1 = unchanged), as the
 *   app passes its volume factors 1..24 and holds both at 1 for "no gain".
 * - setNsLevel / setDynamicP / ffmpegDemoInit: the noise settings are kept (setNsLevel returns the
 *   level in force); no noise suppression is done, the sound passes through otherwise.
 * - lame_*: handed on to libmp3lame (one encoder, as the Java side declares them static).
 * - initFrontend / getPidsOfMsg: one id per character of the text, looked up in the
 *   "<character> <id>" lines of the first dictionary file, else code point % 255 + 1.
 * - start / stop / stopPlay: the Java side records and plays itself, so there is nothing to do;
 *   readForVoiceRec: there is no recognizer, so no text is ever read (returns 0).
 * - releaseEq drops the kept noise settings; destory also puts the gains and the mute back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define FN(name) Java_info_obberex_earaids_jfreeChartWapper_DrawChart_##name

static volatile int gainL = 1, gainR = 1, micDisabled = 0, nsLevel = 0, dynamicP[2];
static lame_global_flags *lame = NULL;
static int *dictChars = NULL, *dictIds = NULL, dictSize = 0;
/* The encoder and the table are used from several threads (a service may close while its loop encodes). */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int isNull(JNIEnv *env, jobject array) {
    if (array != NULL) return 0;
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "null argument");
    return 1;
}

static int clampCount(JNIEnv *env, jint count, jarray a, jarray b) {
    int n = count < 0 ? 0 : count;
    if (n > (*env)->GetArrayLength(env, a)) n = (*env)->GetArrayLength(env, a);
    if (n > (*env)->GetArrayLength(env, b)) n = (*env)->GetArrayLength(env, b);
    return n;
}

static int keepNsLevel(int level) {
    /* DrawChart documents the range 0-63, 0 = disabled */
    nsLevel = level < 0 ? 0 : level > 63 ? 63 : level;
    return nsLevel;
}

JNIEXPORT jboolean JNICALL FN(ffmpegDemoInit)(JNIEnv *env, jobject self, jint fftlen, jshortArray buf,
        jint len, jint samplerate, jint level, jint stepSize, jint opBlocks, jint sampleSize, jint spanMs) {
    keepNsLevel(level);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(setDisableMic)(JNIEnv *env, jobject self, jint disable) {
    micDisabled = disable == 1;
}

JNIEXPORT jint JNICALL FN(setNsLevel)(JNIEnv *env, jobject self, jint level) {
    return keepNsLevel(level);
}

JNIEXPORT jint JNICALL FN(setGainL)(JNIEnv *env, jobject self, jint gain) {
    gainL = gain < 0 ? 0 : gain;
    return gainL;
}

JNIEXPORT jint JNICALL FN(setGainR)(JNIEnv *env, jobject self, jint gain) {
    gainR = gain < 0 ? 0 : gain;
    return gainR;
}

JNIEXPORT void JNICALL FN(setDynamicP)(JNIEnv *env, jobject self, jint dynamicNs, jint value) {
    dynamicP[dynamicNs != 0] = value;
}

/* Drops the kept noise settings; the gains stay until they are set again. */
JNIEXPORT void JNICALL FN(releaseEq)(JNIEnv *env, jobject self) {
    nsLevel = 0;
    dynamicP[0] = dynamicP[1] = 0;
}

JNIEXPORT jint JNICALL FN(start)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL FN(stopPlay)(JNIEnv *env, jobject self) {
}

/* Puts every setting back as it was when the library was loaded. */
JNIEXPORT void JNICALL FN(destory)(JNIEnv *env, jobject self) {
    FN(releaseEq)(env, self);
    gainL = gainR = 1;
    micDisabled = 0;
}

/* The callers pass their sample rate as out_asr_size, so the count comes from the arrays. */
JNIEXPORT jint JNICALL FN(processStream)(JNIEnv *env, jobject self, jshortArray audio, jshortArray out,
        jint audioSize, jint outSize, jint action, jint codec) {
    if (isNull(env, audio) || isNull(env, out)) return -1;
    int n = clampCount(env, audioSize, audio, out);
    jshort *in = (*env)->GetShortArrayElements(env, audio, NULL);
    jshort *res = (*env)->GetShortArrayElements(env, out, NULL);
    long left = micDisabled ? 0 : gainL, right = micDisabled ? 0 : gainR;
    for (int i = 0; i < n; i++) {
        long v = in[i] * (i % 2 == 0 ? left : right);
        res[i] = (jshort) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
    }
    (*env)->ReleaseShortArrayElements(env, audio, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, out, res, 0);
    return n;
}

JNIEXPORT jint JNICALL FN(readForVoiceRec)(JNIEnv *env, jobject self, jshortArray txt, jint size) {
    return 0;
}

/* One code point from UTF-8 at *s, advancing *s; -1 when malformed. */
static int utf8Next(const unsigned char **s) {
    const unsigned char *p = *s;
    int extra = p[0] < 0x80 ? 0 : (p[0] & 0xE0) == 0xC0 ? 1 : (p[0] & 0xF0) == 0xE0 ? 2 : (p[0] & 0xF8) == 0xF0 ? 3 : -1;
    if (extra < 0) return -1;
    int cp = extra == 0 ? p[0] : p[0] & (0x3F >> extra);
    for (int i = 1; i <= extra; i++) {
        if ((p[i] & 0xC0) != 0x80) return -1;
        cp = (cp << 6) | (p[i] & 0x3F);
    }
    *s = p + extra + 1;
    return cp;
}

/* Reads the "<character> <id>" lines of the first file; the other dictionaries are not needed. */
JNIEXPORT void JNICALL FN(initFrontend)(JNIEnv *env, jclass cls, jstring path, jstring path2,
        jstring ahcPath, jstring paramPath, jstring wavPath) {
    if (isNull(env, path)) return;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "r");
    (*env)->ReleaseStringUTFChars(env, path, name);
    pthread_mutex_lock(&lock);
    dictSize = 0;
    if (f == NULL) {
        pthread_mutex_unlock(&lock);
        return;
    }
    char line[256], token[64];
    int id, capacity = 0;
    while (fgets(line, sizeof line, f) != NULL) {
        const unsigned char *s = (const unsigned char *) token;
        if (sscanf(line, "%63s %d", token, &id) != 2) continue;
        int cp = utf8Next(&s);
        if (cp < 0 || *s != 0) continue;
        if (dictSize == capacity) {
            capacity = capacity ? capacity * 2 : 256;
            dictChars = realloc(dictChars, capacity * sizeof(int));
            dictIds = realloc(dictIds, capacity * sizeof(int));
        }
        dictChars[dictSize] = cp;
        dictIds[dictSize++] = id;
    }
    fclose(f);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(getPidsOfMsg)(JNIEnv *env, jclass cls, jstring msg, jintArray ids) {
    if (isNull(env, msg) || isNull(env, ids)) return -1;
    int units = (*env)->GetStringLength(env, msg), max = (*env)->GetArrayLength(env, ids), n = 0;
    const jchar *text = (*env)->GetStringChars(env, msg, NULL);
    jint *out = (*env)->GetIntArrayElements(env, ids, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < units && n < max; i++) {
        int cp = text[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < units && text[i + 1] >= 0xDC00 && text[i + 1] < 0xE000)
            cp = 0x10000 + ((cp - 0xD800) << 10) + (text[++i] - 0xDC00);
        int id = cp % 255 + 1;
        for (int k = 0; k < dictSize; k++)
            if (dictChars[k] == cp) {
                id = dictIds[k];
                break;
            }
        out[n++] = id;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringChars(env, msg, text);
    (*env)->ReleaseIntArrayElements(env, ids, out, 0);
    return n;
}

/* (inSampleRate, channels, outSampleRate, kbps, quality): the order every caller passes, e.g.
 * (sampleRate, 2, 16000, 64, 2), whatever DrawChart's parameter names say. */
JNIEXPORT void JNICALL FN(lame_1init)(JNIEnv *env, jclass cls, jint inSampleRate, jint channels,
        jint outSampleRate, jint kbps, jint quality) {
    pthread_mutex_lock(&lock);
    if (lame != NULL) lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, channels);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, kbps);
    lame_set_quality(lame, quality);
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        lame = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(lame_1encode)(JNIEnv *env, jclass cls, jshortArray left, jshortArray right,
        jint samples, jbyteArray mp3) {
    if (isNull(env, left) || isNull(env, right) || isNull(env, mp3)) return -1;
    if ((*env)->GetArrayLength(env, mp3) == 0) return -1; /* LAME reads size 0 as unlimited */
    int n = clampCount(env, samples, left, right);
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *buf = (*env)->GetByteArrayElements(env, mp3, NULL);
    pthread_mutex_lock(&lock);
    int size = lame == NULL ? -3 /* LAME's "not initialized" code */
            : lame_encode_buffer(lame, l, r, n, (unsigned char *) buf, (*env)->GetArrayLength(env, mp3));
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, buf, 0);
    return size;
}

JNIEXPORT jint JNICALL FN(lame_1flush)(JNIEnv *env, jclass cls, jbyteArray mp3) {
    if (isNull(env, mp3)) return -1;
    if ((*env)->GetArrayLength(env, mp3) == 0) return -1;
    jbyte *buf = (*env)->GetByteArrayElements(env, mp3, NULL);
    pthread_mutex_lock(&lock);
    int size = lame == NULL ? -3 : lame_encode_flush(lame, (unsigned char *) buf, (*env)->GetArrayLength(env, mp3));
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, mp3, buf, 0);
    return size;
}

JNIEXPORT void JNICALL FN(lame_1close)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (lame != NULL) lame_close(lame);
    lame = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(lame_1closed)(JNIEnv *env, jclass cls) {
    return lame == NULL;
}
