/*
 * Stand-in for the graphics engine's native library "nativehg", which the figure peers load.
 * The engine is not here: the pending-updates flag is only recorded (the engine itself flushes the
 * peer queue when it draws), there is no engine thread whose stack could be dumped, and no
 * ActiveX control windows exist on this platform.
 */
#include <jni.h>
#include <stdio.h>

static volatile int rootUpdatesPending = 0;

JNIEXPORT void JNICALL Java_com_mathworks_hg_util_HGPeerQueue_setRootUpdatesPendingFlag(JNIEnv *env, jclass cls)
{
    rootUpdatesPending = 1;
}

JNIEXPORT void JNICALL Java_com_mathworks_hg_util_HGPeerQueue_NdumpStackTrace(JNIEnv *env, jclass cls, jint threadId)
{
    fprintf(stderr, "nativehg: no engine thread %d to dump\n", (int) threadId);
}

JNIEXPORT jint JNICALL Java_com_mathworks_hg_peer_ActiveXCanvas_getNativeActiveXControlWindowHandle(JNIEnv *env, jobject canvas)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_mathworks_hg_peer_ActiveXCanvas_preRemoveNotify(JNIEnv *env, jobject canvas, jint controlHwnd, jint parentHwnd)
{
}

JNIEXPORT void JNICALL Java_com_mathworks_hg_peer_ActiveXCanvas_postAddNotify(JNIEnv *env, jobject canvas, jint controlHwnd, jint parentHwnd)
{
}
