/*
 * The native side of CpuUtil: what CPU this library was built for.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_torvibex_ringtoneslices_util_CpuUtil_isArmCpu(JNIEnv *env, jclass clazz) {
#if defined(__arm__) || defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jboolean JNICALL
Java_com_torvibex_ringtoneslices_util_CpuUtil_isNeonSupport(JNIEnv *env, jclass clazz) {
#if defined(__aarch64__) || defined(__ARM_NEON) || defined(__ARM_NEON__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jstring JNICALL
Java_com_torvibex_ringtoneslices_util_CpuUtil_getCpuFamily(JNIEnv *env, jclass clazz) {
#if defined(__aarch64__)
    const char *family = "arm64";
#elif defined(__arm__)
    const char *family = "arm";
#elif defined(__x86_64__)
    const char *family = "x86_64";
#elif defined(__i386__)
    const char *family = "x86";
#else
    const char *family = "unknown";
#endif
    return (*env)->NewStringUTF(env, family);
}
