/*
 * Wraps a native SMS classifier, whose libraries load when the class is first used.
 * initClassifiers passes it four JSON model and regex files from the cache directory, and the
 * native side must be initialised before any prediction is requested. classifySms and
 * classifySmsCode run the same sender checks: contacts among whitelisted senders skip the model,
 * while model results for non-whitelisted senders are never left as the main category.
 */
package com.evrevex.neonmessage;

import android.content.Context;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.common.utils.MessageFilter;
import com.evrevex.common.utils.UtilFunctions;

public class InterfaceClass {

    static {
        // Both native libraries are loaded once during class initialisation; if either is missing,
        // the JVM throws UnsatisfiedLinkError.
        System.loadLibrary("pcre");
        System.loadLibrary("Cube26Mesg");
    }

    public static native int[] makePredictions(String[] messages, String[] senders);

    public static native int init(String tfidf_json_path, String clf_json_path, String promo_notif_clf_json_path, String category_regexes_path, int mode, boolean regex_check);

    public static native int makePrediction(String message, String sender);

    public static int initClassifiers() {
        CLog.debug("message.IncomingSms", "Init Called");

        Global.getInstance();
        // Mode 0 with regex checking off; the native return code is logged and passed back
        // unchanged.
        int init = InterfaceClass.init(UtilFunctions.getCachedFilePath("ndkfile", "tfidf.json"),
                UtilFunctions.getCachedFilePath("ndkfile", "pnp_clf.json"),
                UtilFunctions.getCachedFilePath("ndkfile", "promnotif_clf.json"),
                UtilFunctions.getCachedFilePath("ndkfile", "category_regexes.json"),
                0, false);

        CLog.debug("message.IncomingSms", "Init Returned : " + init);

        return init;
    }

    /**
     * A null sender or body gives MAIN without calling the model. A whitelisted sender who is a
     * contact gets MAIN. A whitelisted non-contact gets NOTIFICATION if the body matches the
     * keyword pattern, and otherwise the model's result. For any other sender, a model result of
     * MAIN is demoted to PROMO.
     */
    public static UtilFunctions.SMS_TYPE classifySms(String sender, String body, Context context) {
        UtilFunctions.SMS_TYPE predictionResult;
        if (sender == null || body == null) {
            predictionResult = UtilFunctions.SMS_TYPE.MAIN;
        } else {
            MessageFilter.init(context);
            if (MessageFilter.isWhitelisted(sender)) {
                if (UtilFunctions.isContact(context, sender)) {
                    predictionResult = UtilFunctions.SMS_TYPE.MAIN;
                } else {
                    if (UtilFunctions.matchesKeywordPattern(body)) {
                        predictionResult = UtilFunctions.SMS_TYPE.NOTIFICATION;
                    } else {
                        predictionResult = UtilFunctions.smsTypeFromIndex(InterfaceClass.makePrediction(body, sender));
                    }
                }
            } else {
                predictionResult = UtilFunctions.smsTypeFromIndex(InterfaceClass.makePrediction(body, sender));
                if (predictionResult == UtilFunctions.SMS_TYPE.MAIN) {
                    predictionResult = UtilFunctions.SMS_TYPE.PROMO;
                }
            }
        }
        return predictionResult;
    }

    /**
     * Same sender branches as classifySms but returns raw model codes. It has no null guard and no
     * keyword check. Contacts get 0, and for non-whitelisted senders a code of 0 becomes 2.
     */
    public static int classifySmsCode(String sender, String body, Context context) {
        int predictionCode;

        MessageFilter.init(context);
        if (MessageFilter.isWhitelisted(sender)) {
            if (UtilFunctions.isContact(context, sender)) {
                predictionCode = 0;
            } else {
                predictionCode = InterfaceClass.makePrediction(body, sender);
            }

        } else {
            predictionCode = InterfaceClass.makePrediction(body, sender);
            if (predictionCode == 0) {
                predictionCode = 2;
            }
        }

        return predictionCode;
    }
}
