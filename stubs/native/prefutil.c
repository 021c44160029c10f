/*
 * Stand-in for the product's own native library that utils.PrefUtil loads
 * (its hidden-machinery natives). Built by the Maven build (pom: native-prefutil)
 * as lib.so, the file System.loadLibrary("") looks for, since PrefUtil's hidden
 * library name is "" at run time. Every native hands its data argument back
 * unchanged; the two that take only a Context answer from the Context's package name.
 */
#include <jni.h>
#include <stdio.h>

#define PASS1(name) JNIEXPORT jstring JNICALL \
    Java_app_pridevex_vpncore_hinetxpro_utils_PrefUtil_##name(JNIEnv *env, jclass cls, jstring data) { return data; }
#define PASS2(name) JNIEXPORT jstring JNICALL \
    Java_app_pridevex_vpncore_hinetxpro_utils_PrefUtil_##name(JNIEnv *env, jclass cls, jstring key, jstring data) { return data; }

PASS2(PbX) PASS2(Nx) PASS2(sEn) PASS2(sN) PASS2(xO) PASS2(xQ) PASS2(Ap)
PASS1(dX) PASS1(deS) PASS1(eX) PASS1(enS) PASS1(DeEx) PASS1(EnEx)

static jstring packageName(JNIEnv *env, jobject context) {
    jclass c = (*env)->GetObjectClass(env, context);
    jmethodID m = (*env)->GetMethodID(env, c, "getPackageName", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, context, m);
}

/* the token: the app's package name */
JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_hinetxpro_utils_PrefUtil_aX(JNIEnv *env, jclass cls, jobject context) {
    return packageName(env, context);
}

/* the numeric key (FileUtils parses it as an int): the package name's hash */
JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_hinetxpro_utils_PrefUtil_aBx(JNIEnv *env, jclass cls, jobject context) {
    jstring name = packageName(env, context);
    jclass s = (*env)->GetObjectClass(env, name);
    jint hash = (*env)->CallIntMethod(env, name, (*env)->GetMethodID(env, s, "hashCode", "()I"));
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) hash);
    return (*env)->NewStringUTF(env, buf);
}
