/*
 * Stand-in for the native crash catcher libcrashReport.so, which no registry serves. It catches
 * nothing: both JNI calls of com.zallarix.dycrashcatcher.DyCrashReport answer 0 (success).
 * The build compiles it with this machine's gcc into target/native (see pom.xml).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_InstallJNI(JNIEnv *env, jobject self, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_UpdateAccount(JNIEnv *env, jobject self, jint uid, jint rid) {
    return 0;
}
