/* Stand-in for the native game engine: each JNI function logs its name and arguments
 * through android.util.Log under the tag "engine", and does nothing more. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define GGP(name) Java_com_lanmerix_ggp_GGPActivity_##name
#define RENDERER(name) Java_com_lanmerix_ggp_ecRenderer_##name

static void engine_log(JNIEnv *env, const char *fmt, ...) {
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, buf));
}

static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT void JNICALL GGP(SetMacAddress)(JNIEnv *env, jclass c, jstring mac) {
    char b[256];
    engine_log(env, "SetMacAddress %s", text(env, mac, b, sizeof b));
}

JNIEXPORT void JNICALL GGP(nativeSetPaths)(JNIEnv *env, jclass c, jobject context, jobject am,
                                           jstring obbFiles, jstring obbPath, jstring version) {
    char b1[256], b2[256], b3[256];
    engine_log(env, "nativeSetPaths %s %s %s", text(env, obbFiles, b1, sizeof b1),
         text(env, obbPath, b2, sizeof b2), text(env, version, b3, sizeof b3));
}

JNIEXPORT void JNICALL GGP(PurchaseSuccess)(JNIEnv *env, jclass c, jint index) {
    engine_log(env, "PurchaseSuccess %d", index);
}

JNIEXPORT void JNICALL GGP(nativeSetProductPrice)(JNIEnv *env, jclass c, jint idx, jstring price) {
    char b[256];
    engine_log(env, "nativeSetProductPrice %d %s", idx, text(env, price, b, sizeof b));
}

JNIEXPORT void JNICALL GGP(FixIAP)(JNIEnv *env, jclass c, jint num, jint slot) {
    engine_log(env, "FixIAP %d %d", num, slot);
}

JNIEXPORT void JNICALL GGP(CallNativeError)(JNIEnv *env, jclass c) { engine_log(env, "CallNativeError"); }
JNIEXPORT void JNICALL GGP(nativeBackKeyEvent)(JNIEnv *env, jclass c) { engine_log(env, "nativeBackKeyEvent"); }
JNIEXPORT void JNICALL GGP(nativeDone)(JNIEnv *env, jclass c) { engine_log(env, "nativeDone"); }
JNIEXPORT void JNICALL GGP(nativePause)(JNIEnv *env, jclass c) { engine_log(env, "nativePause"); }
JNIEXPORT void JNICALL GGP(nativeResume)(JNIEnv *env, jclass c) { engine_log(env, "nativeResume"); }

JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass c) { engine_log(env, "nativeInit"); }
JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass c) { engine_log(env, "nativeRender"); }

JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jclass c, jint width, jint height) {
    engine_log(env, "nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL RENDERER(nativeOnTouch)(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y, jint first) {
    engine_log(env, "nativeOnTouch %d %.1f %.1f %d", action, x, y, first);
}
