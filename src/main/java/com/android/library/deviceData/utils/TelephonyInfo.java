package com.android.library.deviceData.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

final public class TelephonyInfo {

    public static final String TAG = TelephonyInfo.class.getName();

    private static TelephonyInfo instance;

    boolean sim1Ready;
    boolean sim2Ready;


    private TelephonyInfo() {
    }
    public static boolean isDualSim(Context mContext) {
        return SubscriptionInfo2.getSimCount(mContext) >= 2;

    }

    public static TelephonyInfo getInstance(Context context) {
        if (instance == null) {
            instance = new TelephonyInfo();

            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            //Default state from the standard TelephonyManager methods
            instance.sim1Ready = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            instance.sim2Ready = false;
            try {
                //Per-slot state through the reflection methods
                instance.sim1Ready = isSimReadyForSlot(context, "getSimStateGemini", 0);
                instance.sim2Ready = isSimReadyForSlot(context, "getSimStateGemini", 1);

            } catch (GeminiMethodNotFoundException e) {

                try {
                    instance.sim1Ready = isSimReadyForSlot(context, "getSimState", 0);
                    instance.sim2Ready = isSimReadyForSlot(context, "getSimState", 1);
                } catch (GeminiMethodNotFoundException ex) {
                    //No per-slot method on this device, keep the default state
                }
            }
        }
        return instance;
    }

    /**
     * Reads the SIM state of a slot by calling the given TelephonyManager method through reflection.
     *
     * @return whether the SIM in the slot is ready
     * @throws GeminiMethodNotFoundException if the method can not be called
     */
    private static boolean isSimReadyForSlot(Context context,
                                       String predictedMethodName, int slotID)
            throws GeminiMethodNotFoundException {

        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        Class<?> telephonyClass;
        try {

            telephonyClass = Class
                    .forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimIDGemini = telephonyClass.getMethod(predictedMethodName,
                    parameter);

            //Check Sim status
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object obPhone = getSimIDGemini.invoke(telephony, obParameter);

            if (obPhone != null) {
                int simState = Integer.parseInt(obPhone.toString());
                if(simState == TelephonyManager.SIM_STATE_READY) {
                    return true;
                }
            }

        } catch (Exception e) {
            //predictedMethodName not found for the device
            throw new GeminiMethodNotFoundException(predictedMethodName);
        } catch(IncompatibleClassChangeError error) {
            //Method call for sim State not proper. Do nothing.
        }
        return false;
    }

    private static class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }


}
