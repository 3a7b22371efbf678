/* Stand-in for the student activation wizard's native library "activation" (the class
 * com.mathworks.activation.nativefcns). No licence manager is on this machine: every licence file
 * has no licence (LICENSE_NONE, -1), and MATLAB is never running. */
#include <jni.h>

#define LICENSE_NONE (-1)

JNIEXPORT jboolean JNICALL Java_com_mathworks_activation_nativefcns_isMatlabRunning(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_mathworks_activation_nativefcns_GetExpireDays(JNIEnv *env, jclass cls, jstring licenseFile)
{
    return LICENSE_NONE;
}
