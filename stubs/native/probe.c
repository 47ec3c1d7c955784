/*
 * Stand-in for the probe's native library (the product's JNI part, not to be had), built by
 * stubs/pom.xml with gcc into stubs/target/libwelnomexprobe.so; the host loads it with
 * System.load before it creates the custom service.
 *
 * ProbeService.getSystemProperties(Class) hands back the properties table of the class given:
 * the first static field of type java.util.Properties it declares (null if it has none), the
 * table itself, so what the caller adds to it the class sees.
 *
 * The portal event agent (PortalUtils' natives and the ITCAM event agent's) would pass what it
 * is sent to the managing server; the stand-in prints each call with its values on the JVM's
 * standard output. Its servlet depth is the number of gateway servlet, portal page and portlet
 * requests it was told of that the current thread has open.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static __thread int servlet_depth = 0;

static void say(JNIEnv *env, const char *format, ...)
{
    char text[2048];
    va_list args;
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jclass printStreamClass = (*env)->FindClass(env, "java/io/PrintStream");
    jobject out;

    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    out = (*env)->GetStaticObjectField(env, systemClass, (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStreamClass, "println", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, text));
}

/* A Java string as text ("null" for null), in the buffer given. */
static const char *text_of(JNIEnv *env, jstring s, char *buffer, size_t size)
{
    const char *chars;
    if (s == NULL)
        return "null";
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buffer;
}

#define AGENT "[portal event agent] "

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

#define PORTAL(name) Java_com_welnomex_wsportal_PortalUtils_##name

JNIEXPORT void JNICALL PORTAL(sendLoginData)(JNIEnv *env, jclass c, jint count, jlong avg)
{
    say(env, AGENT "login: count=%d average=%lld ms", count, (long long) avg);
}

JNIEXPORT void JNICALL PORTAL(sendAccessControlData)(JNIEnv *env, jclass c, jint count, jlong avg)
{
    say(env, AGENT "access control: count=%d average=%lld ms", count, (long long) avg);
}

JNIEXPORT void JNICALL PORTAL(sendCredentialVaultData)(JNIEnv *env, jclass c, jint n1, jlong a1, jint n2, jlong a2,
                                                       jint n3, jlong a3, jint n4, jlong a4, jint n5, jlong a5)
{
    say(env, AGENT "credential vault: getCredential count=%d average=%lld ms, setCredentialBinary count=%d average=%lld ms, "
        "setCredentialUserPassword count=%d average=%lld ms, createSlot count=%d average=%lld ms, deleteSlot count=%d average=%lld ms",
        n1, (long long) a1, n2, (long long) a2, n3, (long long) a3, n4, (long long) a4, n5, (long long) a5);
}

JNIEXPORT void JNICALL PORTAL(sendContentAccessData)(JNIEnv *env, jclass c, jint n1, jlong a1, jint n2, jlong a2,
                                                     jint n3, jlong a3, jint n4, jlong a4)
{
    say(env, AGENT "content access: getInputStream count=%d average=%lld ms, getMarkup count=%d average=%lld ms, "
        "getURL count=%d average=%lld ms, include count=%d average=%lld ms",
        n1, (long long) a1, n2, (long long) a2, n3, (long long) a3, n4, (long long) a4);
}

JNIEXPORT void JNICALL PORTAL(sendGatewayServletData)(JNIEnv *env, jclass c, jint count, jlong avg)
{
    say(env, AGENT "gateway servlet: count=%d average=%lld ms", count, (long long) avg);
}

JNIEXPORT void JNICALL PORTAL(sendModelBuildingData)(JNIEnv *env, jclass c, jint count, jlong avg)
{
    say(env, AGENT "model building: count=%d average=%lld ms", count, (long long) avg);
}

JNIEXPORT void JNICALL PORTAL(sendPageLoadingData)(JNIEnv *env, jclass c, jint count, jlong avg)
{
    say(env, AGENT "page loading: count=%d average=%lld ms", count, (long long) avg);
}

static void start_request(JNIEnv *env, const char *kind, jstring name, jstring userId, jstring sessionId, jstring requestId)
{
    char b1[512], b2[512], b3[512], b4[512];
    servlet_depth++;
    say(env, AGENT "start %s: name=%s userId=%s sessionId=%s requestId=%s", kind, text_of(env, name, b1, sizeof b1),
        text_of(env, userId, b2, sizeof b2), text_of(env, sessionId, b3, sizeof b3), text_of(env, requestId, b4, sizeof b4));
}

static void end_request(JNIEnv *env, const char *kind, jstring name)
{
    char b[512];
    if (servlet_depth > 0)
        servlet_depth--;
    say(env, AGENT "end %s: %s", kind, text_of(env, name, b, sizeof b));
}

JNIEXPORT void JNICALL PORTAL(startPortletRequest)(JNIEnv *env, jclass c, jstring name, jstring userId, jstring sessionId, jstring requestId)
{
    start_request(env, "portlet", name, userId, sessionId, requestId);
}

JNIEXPORT void JNICALL PORTAL(endPortletRequest)(JNIEnv *env, jclass c, jstring name)
{
    end_request(env, "portlet", name);
}

JNIEXPORT void JNICALL PORTAL(startPortalPageRequest)(JNIEnv *env, jclass c, jstring name, jstring userId, jstring sessionId, jstring requestId)
{
    start_request(env, "portal page", name, userId, sessionId, requestId);
}

JNIEXPORT void JNICALL PORTAL(endPortalPageRequest)(JNIEnv *env, jclass c, jstring name)
{
    end_request(env, "portal page", name);
}

JNIEXPORT void JNICALL PORTAL(startGatewayServletRequest)(JNIEnv *env, jclass c)
{
    start_request(env, "gateway servlet", NULL, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL PORTAL(endGatewayServletRequest)(JNIEnv *env, jclass c)
{
    end_request(env, "gateway servlet", NULL);
}

JNIEXPORT void JNICALL PORTAL(end502GatewayServletRequest)(JNIEnv *env, jclass c, jstring portalName)
{
    end_request(env, "gateway servlet (502)", portalName);
}

JNIEXPORT jint JNICALL PORTAL(getServletDepth)(JNIEnv *env, jclass c)
{
    return servlet_depth;
}

#define PORTAL_STEP(Kind, text) \
    JNIEXPORT void JNICALL PORTAL(startPortal##Kind##Request)(JNIEnv *env, jclass c, jbyte method) \
    { say(env, AGENT "start " text ": method %d", method); } \
    JNIEXPORT void JNICALL PORTAL(endPortal##Kind##Request)(JNIEnv *env, jclass c) \
    { say(env, AGENT "end " text); }

PORTAL_STEP(Authorization, "authorization")
PORTAL_STEP(Authentication, "authentication")
PORTAL_STEP(ModelBuilding, "model building")
PORTAL_STEP(PageLoading, "page loading")
PORTAL_STEP(PageRendering, "page rendering")
PORTAL_STEP(Action, "portlet action")

JNIEXPORT void JNICALL PORTAL(processPortalPageName)(JNIEnv *env, jclass c, jstring name)
{
    char b[512];
    say(env, AGENT "portal page name: %s", text_of(env, name, b, sizeof b));
}

JNIEXPORT void JNICALL PORTAL(pushMonitoredMethodToNative)(JNIEnv *env, jclass c, jbyte labelType, jstring signature)
{
    char b[512];
    say(env, AGENT "monitored method %d: %s", labelType, text_of(env, signature, b, sizeof b));
}

/* The ITCAM event agent's view of the same agent. */
#define EVENT_AGENT(name) Java_com_ibm_tivoli_itcam_dc_serviceprovider_EventAgentServiceProvider_##name

JNIEXPORT jint JNICALL EVENT_AGENT(getServletDepth)(JNIEnv *env, jobject self)
{
    return servlet_depth;
}

JNIEXPORT void JNICALL EVENT_AGENT(pushMonitoredMethodToNative)(JNIEnv *env, jobject self, jbyte labelType, jstring signature)
{
    PORTAL(pushMonitoredMethodToNative)(env, NULL, labelType, signature);
}
