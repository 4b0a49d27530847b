/*
 * Plain stand-in for the native tracker library "ai" that welnovel.example.com.welnovel.Tracker
 * loads; the real library can't be had. It keeps the boxes handed to jniInitRect and
 * jniHandleDetection, clipped to the last frame size given to jniUpdateImage, and returns them
 * from jniGetTrackingRects as new VisionDetRet objects. It does no visual tracking.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux ai.c -o libai.so
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

typedef struct {
    char *label;
    jfloat confidence;
    jint left, top, right, bottom;
} Box;

typedef struct {
    Box *boxes;
    int count;
    jint width, height;
    pthread_mutex_t lock;
} Context;

static jclass retClass;
static jmethodID retInit;
static jfieldID fLabel, fConfidence, fLeft, fTop, fRight, fBottom, fContext;

#define FN(name) Java_welnovel_example_com_welnovel_Tracker_##name

JNIEXPORT void JNICALL FN(jniNativeClassInit)(JNIEnv *env, jclass tracker) {
    if (retClass != NULL) return;
    jclass cls = (*env)->FindClass(env, "welnovel/example/com/welnovel/VisionDetRet");
    if (cls == NULL) return;
    retClass = (*env)->NewGlobalRef(env, cls);
    retInit = (*env)->GetMethodID(env, cls, "<init>", "()V");
    fLabel = (*env)->GetFieldID(env, cls, "mLabel", "Ljava/lang/String;");
    fConfidence = (*env)->GetFieldID(env, cls, "mConfidence", "F");
    fLeft = (*env)->GetFieldID(env, cls, "mLeft", "I");
    fTop = (*env)->GetFieldID(env, cls, "mTop", "I");
    fRight = (*env)->GetFieldID(env, cls, "mRight", "I");
    fBottom = (*env)->GetFieldID(env, cls, "mBottom", "I");
    fContext = (*env)->GetFieldID(env, tracker, "mNativeTrackerContext", "J");
}

static Context *context(JNIEnv *env, jobject self) {
    /* The class init may have been skipped when the library was loaded by other means. */
    if (fContext == NULL) FN(jniNativeClassInit)(env, (*env)->GetObjectClass(env, self));
    return (Context *) (intptr_t) (*env)->GetLongField(env, self, fContext);
}

static void clearBoxes(Context *ctx) {
    for (int i = 0; i < ctx->count; i++) free(ctx->boxes[i].label);
    free(ctx->boxes);
    ctx->boxes = NULL;
    ctx->count = 0;
}

static jint clip(jint v, jint max) {
    if (v < 0) return 0;
    return (max > 0 && v > max) ? max : v;
}

JNIEXPORT void JNICALL FN(jniInit)(JNIEnv *env, jobject self) {
    if (context(env, self) != NULL) return;
    Context *ctx = calloc(1, sizeof(Context));
    pthread_mutex_init(&ctx->lock, NULL);
    (*env)->SetLongField(env, self, fContext, (jlong) (intptr_t) ctx);
}

JNIEXPORT void JNICALL FN(jniDeInit)(JNIEnv *env, jobject self) {
    Context *ctx = context(env, self);
    if (ctx == NULL) return;
    (*env)->SetLongField(env, self, fContext, 0);
    clearBoxes(ctx);
    pthread_mutex_destroy(&ctx->lock);
    free(ctx);
}

/* Replaces the kept boxes with dets; returns how many are kept. */
static jint keep(JNIEnv *env, jobject self, jobjectArray dets) {
    Context *ctx = context(env, self);
    if (ctx == NULL) return 0;
    jsize n = dets == NULL ? 0 : (*env)->GetArrayLength(env, dets);
    Box *boxes = calloc(n > 0 ? n : 1, sizeof(Box));
    int count = 0;
    for (jsize i = 0; i < n; i++) {
        jobject d = (*env)->GetObjectArrayElement(env, dets, i);
        if (d == NULL) continue;
        Box *b = &boxes[count++];
        jstring label = (*env)->GetObjectField(env, d, fLabel);
        if (label != NULL) {
            const char *s = (*env)->GetStringUTFChars(env, label, NULL);
            b->label = strdup(s);
            (*env)->ReleaseStringUTFChars(env, label, s);
            (*env)->DeleteLocalRef(env, label);
        }
        b->confidence = (*env)->GetFloatField(env, d, fConfidence);
        b->left = (*env)->GetIntField(env, d, fLeft);
        b->top = (*env)->GetIntField(env, d, fTop);
        b->right = (*env)->GetIntField(env, d, fRight);
        b->bottom = (*env)->GetIntField(env, d, fBottom);
        (*env)->DeleteLocalRef(env, d);
    }
    pthread_mutex_lock(&ctx->lock);
    clearBoxes(ctx);
    ctx->boxes = boxes;
    ctx->count = count;
    pthread_mutex_unlock(&ctx->lock);
    return count;
}

JNIEXPORT jint JNICALL FN(jniInitRect)(JNIEnv *env, jobject self, jobjectArray dets) {
    return keep(env, self, dets);
}

JNIEXPORT void JNICALL FN(jniHandleDetection)(JNIEnv *env, jobject self, jobjectArray dets) {
    keep(env, self, dets);
}

JNIEXPORT void JNICALL FN(jniUpdateImage)(JNIEnv *env, jobject self, jbyteArray bytes, jint width, jint height) {
    Context *ctx = context(env, self);
    if (ctx == NULL) return;
    pthread_mutex_lock(&ctx->lock);
    ctx->width = width;
    ctx->height = height;
    pthread_mutex_unlock(&ctx->lock);
}

JNIEXPORT jobjectArray JNICALL FN(jniGetTrackingRects)(JNIEnv *env, jobject self) {
    Context *ctx = context(env, self);
    if (ctx == NULL) return (*env)->NewObjectArray(env, 0, retClass, NULL);
    pthread_mutex_lock(&ctx->lock);
    jobjectArray out = (*env)->NewObjectArray(env, ctx->count, retClass, NULL);
    for (int i = 0; out != NULL && i < ctx->count; i++) {
        Box *b = &ctx->boxes[i];
        jobject r = (*env)->NewObject(env, retClass, retInit);
        if (r == NULL) break;
        if (b->label != NULL) {
            jstring label = (*env)->NewStringUTF(env, b->label);
            (*env)->SetObjectField(env, r, fLabel, label);
            (*env)->DeleteLocalRef(env, label);
        }
        (*env)->SetFloatField(env, r, fConfidence, b->confidence);
        (*env)->SetIntField(env, r, fLeft, clip(b->left, ctx->width));
        (*env)->SetIntField(env, r, fTop, clip(b->top, ctx->height));
        (*env)->SetIntField(env, r, fRight, clip(b->right, ctx->width));
        (*env)->SetIntField(env, r, fBottom, clip(b->bottom, ctx->height));
        (*env)->SetObjectArrayElement(env, out, i, r);
        (*env)->DeleteLocalRef(env, r);
    }
    pthread_mutex_unlock(&ctx->lock);
    return out;
}
