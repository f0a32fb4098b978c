/* Stands in for the native mergeNlu library: each JNI entry point of com.quavador.kernel.MergeNlu calls the
 * static method of the same name in the Java stand-in com.quavador.mergenlu.MergeNluCore. */
#include <jni.h>

#define CORE "com/quavador/mergenlu/MergeNluCore"

/* Looked up on every call: FindClass goes through the loader of MergeNlu, one per Robolectric sandbox. */
static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, CORE);
    if (*cls == NULL)
        return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL Java_com_quavador_kernel_MergeNlu_dds_1mergeNlu_1new(JNIEnv *env, jclass c, jstring config, jobject cb)
{
    jclass cls;
    jmethodID m = find(env, &cls, "dds_mergeNlu_new", "(Ljava/lang/String;Lcom/quavador/kernel/MergeNlu$mergeNlu_callback;)J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, config, cb);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_MergeNlu_dds_1mergeNlu_1start(JNIEnv *env, jclass c, jlong address, jstring param)
{
    jclass cls;
    jmethodID m = find(env, &cls, "dds_mergeNlu_start", "(JLjava/lang/String;)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, address, param);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_MergeNlu_dds_1mergeNlu_1delete(JNIEnv *env, jclass c, jlong address)
{
    jclass cls;
    jmethodID m = find(env, &cls, "dds_mergeNlu_delete", "(J)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, address);
}
