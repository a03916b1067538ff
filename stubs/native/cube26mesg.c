/* Stand-in for the native SMS classifier libCube26Mesg (its trained models and libpcre can't be had):
 * the JNI functions com.evrevex.neonmessage.InterfaceClass declares, sorting an SMS by a plain rule
 * from sender and body: 0 = MAIN (a phone number), 1 = NOTIFICATION (a business sender with
 * transaction words), 2 = PROMO (any other business sender). */
#include <jni.h>
#include <ctype.h>
#include <string.h>

static const char *NOTIFICATION_WORDS[] = {
    "otp", "one time password", "verification code", "debited", "credited", "a/c", "balance",
    "txn", "transaction", "pnr", "booking", "booked", "order", "shipped", "delivered", "due", "bill", 0
};

static int classify(const char *body, const char *sender) {
    int letters = 0;
    for (const char *p = sender; *p; p++) {
        if (isalpha((unsigned char) *p)) {
            letters = 1;
        }
    }
    if (!letters) {
        return 0;
    }
    char lower[2048];
    size_t n = 0;
    for (const char *p = body; *p && n < sizeof(lower) - 1; p++) {
        lower[n++] = (char) tolower((unsigned char) *p);
    }
    lower[n] = 0;
    for (int i = 0; NOTIFICATION_WORDS[i]; i++) {
        if (strstr(lower, NOTIFICATION_WORDS[i])) {
            return 1;
        }
    }
    return 2;
}

static int predict(JNIEnv *env, jstring message, jstring sender) {
    if (message == NULL || sender == NULL) {
        return 0;
    }
    const char *body = (*env)->GetStringUTFChars(env, message, 0);
    const char *from = (*env)->GetStringUTFChars(env, sender, 0);
    int result = classify(body, from);
    (*env)->ReleaseStringUTFChars(env, message, body);
    (*env)->ReleaseStringUTFChars(env, sender, from);
    return result;
}

/* the model files are not read: the rule above needs none; 1 = ready */
JNIEXPORT jint JNICALL Java_com_evrevex_neonmessage_InterfaceClass_init(JNIEnv *env, jclass cls,
        jstring tfidf, jstring clf, jstring promoNotifClf, jstring categoryRegexes, jint mode, jboolean regexCheck) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_evrevex_neonmessage_InterfaceClass_makePrediction(JNIEnv *env, jclass cls,
        jstring message, jstring sender) {
    return predict(env, message, sender);
}

JNIEXPORT jintArray JNICALL Java_com_evrevex_neonmessage_InterfaceClass_makePredictions(JNIEnv *env, jclass cls,
        jobjectArray messages, jobjectArray senders) {
    jsize count = (*env)->GetArrayLength(env, messages);
    jintArray result = (*env)->NewIntArray(env, count);
    for (jsize i = 0; i < count; i++) {
        jint type = predict(env, (jstring) (*env)->GetObjectArrayElement(env, messages, i),
                (jstring) (*env)->GetObjectArrayElement(env, senders, i));
        (*env)->SetIntArrayRegion(env, result, i, 1, &type);
    }
    return result;
}
