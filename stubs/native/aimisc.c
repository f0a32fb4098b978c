/* Stands in for the native aimisc library: each JNI entry point of com.quavador.kernel.AIUtlis calls
 * the static method of the same name in the Java stand-in com.quavador.aimisc.AiMisc. */
#include <jni.h>

#define MISC "com/quavador/aimisc/AiMisc"

/* Looked up on every call: FindClass goes through the loader of AIUtlis, one per Robolectric sandbox. */
static jint call(JNIEnv *env, int arity, const char *name, const char *sig, jstring a, jstring b, jstring c)
{
    jclass cls = (*env)->FindClass(env, MISC);
    if (cls == NULL)
        return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL)
        return -1;
    return arity == 2 ? (*env)->CallStaticIntMethod(env, cls, m, a, b)
                     : (*env)->CallStaticIntMethod(env, cls, m, a, b, c);
}

#define SIG2 "(Ljava/lang/String;Ljava/lang/String;)I"
#define SIG3 "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I"

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_zip(JNIEnv *env, jclass c, jstring src, jstring dst)
{
    return call(env, 2, "zip", SIG2, src, dst, NULL);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_unzip(JNIEnv *env, jclass c, jstring zip, jstring root)
{
    return call(env, 2, "unzip", SIG2, zip, root, NULL);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_diff(JNIEnv *env, jclass c, jstring a, jstring b, jstring p)
{
    return call(env, 3, "diff", SIG3, a, b, p);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_patch(JNIEnv *env, jclass c, jstring a, jstring b, jstring p)
{
    return call(env, 3, "patch", SIG3, a, b, p);
}
