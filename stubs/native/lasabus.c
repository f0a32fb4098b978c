/* Stands in for the native lasabus library: each JNI entry point of com.quavador.lasaBus calls the
 * static method of the same name in the Java stand-in com.quavador.lasabus.LasaBusServer. The
 * client_* entry points have no callers and answer with an error. */
#include <jni.h>

#define SERVER "com/quavador/lasabus/LasaBusServer"

/* Looked up on every call: FindClass goes through the loader of lasaBus, one per Robolectric sandbox. */
static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, SERVER);
    if (*cls == NULL)
        return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jbyteArray JNICALL Java_com_quavador_lasaBus_encode(JNIEnv *env, jclass c, jobjectArray data)
{
    jclass cls;
    jmethodID m = find(env, &cls, "encode", "([[B)[B");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, data);
}

JNIEXPORT jobjectArray JNICALL Java_com_quavador_lasaBus_decode(JNIEnv *env, jclass c, jbyteArray data)
{
    jclass cls;
    jmethodID m = find(env, &cls, "decode", "([B)[[B");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, data);
}

JNIEXPORT jlong JNICALL Java_com_quavador_lasaBus_server_1new(JNIEnv *env, jclass c, jstring name, jobject cb)
{
    jclass cls;
    jmethodID m = find(env, &cls, "server_new", "(Ljava/lang/String;Lcom/quavador/lasaBus$lasa_callback;)J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, name, cb);
}

JNIEXPORT jint JNICALL Java_com_quavador_lasaBus_server_1delete(JNIEnv *env, jclass c, jlong self)
{
    jclass cls;
    jmethodID m = find(env, &cls, "server_delete", "(J)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self);
}

JNIEXPORT jint JNICALL Java_com_quavador_lasaBus_server_1send(JNIEnv *env, jclass c, jlong self, jstring finder, jobjectArray data)
{
    jclass cls;
    jmethodID m = find(env, &cls, "server_send", "(JLjava/lang/String;[[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self, finder, data);
}

JNIEXPORT jint JNICALL Java_com_quavador_lasaBus_server_1post(JNIEnv *env, jclass c, jlong self, jobjectArray data)
{
    jclass cls;
    jmethodID m = find(env, &cls, "server_post", "(J[[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self, data);
}

JNIEXPORT jlong JNICALL Java_com_quavador_lasaBus_client_1new(JNIEnv *env, jclass c, jstring name, jobject cb)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quavador_lasaBus_client_1delete(JNIEnv *env, jclass c, jlong self)
{
    return -1;
}

JNIEXPORT jobjectArray JNICALL Java_com_quavador_lasaBus_client_1call(JNIEnv *env, jclass c, jlong self, jobjectArray data)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_quavador_lasaBus_client_1post(JNIEnv *env, jclass c, jlong self, jobjectArray data)
{
    return -1;
}
