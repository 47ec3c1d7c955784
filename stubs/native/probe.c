/*
 * Stand-in for the probe's native library (the product's JNI part, not to be had), built by
 * stubs/pom.xml with gcc into stubs/target/libwelnomexprobe.so; the host loads it with
 * System.load before it creates the custom service.
 *
 * ProbeService.getSystemProperties(Class) hands back the properties table of the class given:
 * the first static field of type java.util.Properties it declares (null if it has none), the
 * table itself, so what the caller adds to it the class sees.
 */
#include <jni.h>

static jobject class_properties(JNIEnv *env, jclass cls)
{
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass fieldClass = (*env)->FindClass(env, "java/lang/reflect/Field");
    jclass propertiesClass = (*env)->FindClass(env, "java/util/Properties");
    jmethodID getDeclaredFields, getType, getModifiers;
    jobjectArray fields;
    jsize i, n;

    if (cls == NULL || classClass == NULL || fieldClass == NULL || propertiesClass == NULL)
        return NULL;
    getDeclaredFields = (*env)->GetMethodID(env, classClass, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
    getType = (*env)->GetMethodID(env, fieldClass, "getType", "()Ljava/lang/Class;");
    getModifiers = (*env)->GetMethodID(env, fieldClass, "getModifiers", "()I");
    fields = (jobjectArray) (*env)->CallObjectMethod(env, cls, getDeclaredFields);
    if (fields == NULL || (*env)->ExceptionCheck(env))
        return NULL;
    n = (*env)->GetArrayLength(env, fields);
    for (i = 0; i < n; i++) {
        jobject field = (*env)->GetObjectArrayElement(env, fields, i);
        jobject type = (*env)->CallObjectMethod(env, field, getType);
        jint modifiers = (*env)->CallIntMethod(env, field, getModifiers);
        if ((modifiers & 0x0008) && (*env)->IsSameObject(env, type, propertiesClass))
            return (*env)->GetStaticObjectField(env, cls, (*env)->FromReflectedField(env, field));
    }
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_welnomex_ws6_ProbeService_getSystemProperties(JNIEnv *env, jobject self, jclass cls)
{
    return class_properties(env, cls);
}

JNIEXPORT jobject JNICALL Java_com_welnomex_ws5_ProbeService_getSystemProperties(JNIEnv *env, jobject self, jclass cls)
{
    return class_properties(env, cls);
}
