/* Stands in for the native speex library that com.quavador.kernel.Speex loads: the JNI entry points
 * that Speex's ddsInit/ddsFeed/ddsDestroy use call the static method of the same role in the Java
 * stand-in com.quavador.speex.SpeexKernel. The callback API (speex_encode_new ...) has no callers
 * and is not provided. */
#include <jni.h>

#define KERNEL "com/quavador/speex/SpeexKernel"

/* Looked up on every call: FindClass goes through the loader of Speex, one per Robolectric sandbox. */
static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, KERNEL);
    if (*cls == NULL)
        return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jlong create(JNIEnv *env, jstring cfg, jboolean encode)
{
    jclass cls;
    jmethodID m = find(env, &cls, "create", "(Ljava/lang/String;Z)J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, cfg, encode);
}

static jint destroy(JNIEnv *env, jlong self)
{
    jclass cls;
    jmethodID m = find(env, &cls, "destroy", "(J)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self);
}

static jint feed(JNIEnv *env, jlong self, jbyteArray in, jbyteArray out)
{
    jclass cls;
    jmethodID m = find(env, &cls, "feed", "(J[B[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self, in, out);
}

JNIEXPORT jlong JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1new2(JNIEnv *env, jclass c, jstring cfg)
{
    return create(env, cfg, JNI_TRUE);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1del2(JNIEnv *env, jclass c, jlong self)
{
    return destroy(env, self);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1enc2(JNIEnv *env, jclass c, jlong self, jbyteArray in, jbyteArray out)
{
    return feed(env, self, in, out);
}

JNIEXPORT jlong JNICALL Java_com_quavador_kernel_Speex_speex_1decode_1new2(JNIEnv *env, jclass c, jstring cfg)
{
    return create(env, cfg, JNI_FALSE);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1decode_1del2(JNIEnv *env, jclass c, jlong self)
{
    return destroy(env, self);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1decode_1dec2(JNIEnv *env, jclass c, jlong self, jbyteArray in, jbyteArray out)
{
    return feed(env, self, in, out);
}
