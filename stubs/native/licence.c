/*
 * Stand-in for the native licence check of io.gallero.sap.SapManager. The real check is not
 * available here, so this one always refuses: the status is a failure ("no licence set"), no
 * feature is enabled, there is no expiry date, and installing a key changes nothing.
 */
#include <jni.h>

/* Status.StatusFailureNotSet */
#define STATUS_FAILURE_NOT_SET 0

JNIEXPORT void JNICALL
Java_io_gallero_sap_SapManager_install(JNIEnv *env, jobject self, jobject context, jbyteArray key) {
}

JNIEXPORT jboolean JNICALL
Java_io_gallero_sap_SapManager_active(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_io_gallero_sap_SapManager_enabled(JNIEnv *env, jobject self, jint featureCode) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_io_gallero_sap_SapManager_getStatusOfLicense(JNIEnv *env, jobject self) {
    return STATUS_FAILURE_NOT_SET;
}

JNIEXPORT jlong JNICALL
Java_io_gallero_sap_SapManager_getLicenseExpiration(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL
Java_io_gallero_sap_SapManager_setLicenseFailureHandler(JNIEnv *env, jobject self, jobject handler) {
}
