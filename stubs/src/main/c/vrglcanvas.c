/*
 * Stand-in for the 3-D viewer's native scene renderer, the library that VRGLCanvas loads
 * (VRGLCanvas.loadLibraries) and calls through its native methods. The renderer is not here: no
 * scene is drawn. Each canvas is a record of what reached the renderer, and the record's address is
 * the canvas's native pointer: its index and clear colour, whether it listens, its size, whether it
 * is registered, how often it was initialised and drawn, and the input events it was sent. Every
 * field is a 32-bit int, in the order below. A call with pointer 0 (before the canvas has one) is
 * ignored.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jint index;
    jint clearColor[4];
    jint listens;
    jint width, height;
    jint registered;
    jint inits;
    jint frames;
    jint events;
    /* the last input event: type (VRGLCanvas.eventType), x, y, button, sub-type (additionalEventType) */
    jint lastEvent[5];
} Canvas;

#define CANVAS(s) ((Canvas *) (intptr_t) (s))

JNIEXPORT jlong JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativeCreateCanvas(JNIEnv *env, jobject obj, jint i, jintArray clearColor, jboolean addListener)
{
    Canvas *c = calloc(1, sizeof(Canvas));
    jsize n = (*env)->GetArrayLength(env, clearColor);
    c->index = i;
    (*env)->GetIntArrayRegion(env, clearColor, 0, n < 4 ? n : 4, c->clearColor);
    c->listens = addListener;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativeResizeCanvas(JNIEnv *env, jobject obj, jlong s, jintArray newSize)
{
    jint size[2];
    if (s == 0 || (*env)->GetArrayLength(env, newSize) < 2)
        return;
    (*env)->GetIntArrayRegion(env, newSize, 0, 2, size);
    CANVAS(s)->width = size[0];
    CANVAS(s)->height = size[1];
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativeRegisterCanvas(JNIEnv *env, jobject obj, jlong s)
{
    if (s != 0)
        CANVAS(s)->registered = 1;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativeUnregisterCanvas(JNIEnv *env, jobject obj, jlong s)
{
    if (s != 0)
        CANVAS(s)->registered = 0;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativeInit(JNIEnv *env, jobject obj, jlong s)
{
    if (s != 0)
        CANVAS(s)->inits++;
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativeDisplay(JNIEnv *env, jobject obj, jlong s)
{
    if (s != 0)
        CANVAS(s)->frames++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_vr_canvas_VRGLCanvas_nativePropagateMouseAction(JNIEnv *env, jobject obj, jlong s, jint type, jint x, jint y, jint button, jint subtype)
{
    Canvas *c = CANVAS(s);
    if (s == 0)
        return 0;
    c->events++;
    c->lastEvent[0] = type;
    c->lastEvent[1] = x;
    c->lastEvent[2] = y;
    c->lastEvent[3] = button;
    c->lastEvent[4] = subtype;
    return 0;
}
