package com.android.library.deviceData.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * Gathered information about the phone setup.
 */
public class SimInfo {
    public static volatile SimInfo instance;
    private static final String TAG = SimInfo.class.getName();
    public static String deviceIdSlot1;
    public static String deviceIdSlot2;
    public static String mccSlot1;
    public static String mccSlot2;
    public static String mncSlot1;
    public static String mncSlot2;
    public static String cidSlot1;
    public static String carrierNameSlot1;
    public static String carrierNameSlot2;
    public static String lacSlot1;


    public static SimInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) instance = new SimInfo();
            }
        }
        if (context != null) {
            if(CommonUtils.hasPermission(context,Manifest.permission.READ_PHONE_STATE)){
                final List<String> ids = SubscriptionInfo2.getDeviceIds(context);
                if(!ids.isEmpty()) {
                    deviceIdSlot1 = ids.get(0);
                    if(ids.size()>=2) {
                        deviceIdSlot2 = ids.get(1);
                    }
                }
            }
            else{
                deviceIdSlot1 = "-1";
                deviceIdSlot2 ="-1";
            }
            if (TelephonyInfo.isDualSim(context)) {
                updateCellId(context);
                updateLac(context);
                if(Build.VERSION.SDK_INT >= 21) {
                    try {
                        SubscriptionManager sm = SubscriptionManager.from(context);
                        List<SubscriptionInfo> info = sm.getActiveSubscriptionInfoList();
                        if(info != null) {
                            for (SubscriptionInfo subscriptionInfo : info) {
                                if(subscriptionInfo.getSimSlotIndex() == 0) {
                                    try {
                                        carrierNameSlot1 = subscriptionInfo.getCarrierName().toString();
                                        mccSlot1 = String.valueOf(subscriptionInfo.getMcc());
                                        mncSlot1 = String.valueOf(subscriptionInfo.getMnc());
                                    }
                                    catch (Exception e){
                                        carrierNameSlot1 = "-2";
                                        mccSlot1 = "-2";
                                        mncSlot1 = "-2";
                                    }
                                }
                                else if(subscriptionInfo.getSimSlotIndex() == 1) {
                                    try {
                                        carrierNameSlot2 = subscriptionInfo.getCarrierName().toString();
                                        mccSlot2 = String.valueOf(subscriptionInfo.getMcc());
                                        mncSlot2 = String.valueOf(subscriptionInfo.getMnc());
                                    }
                                    catch (Exception e){
                                        carrierNameSlot2 = "-2";
                                        mccSlot2 = "-2";
                                        mncSlot2 = "-2";
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        carrierNameSlot1 = "-2";
                        mccSlot1 = "-2";
                        mncSlot1 = "-2";
                        carrierNameSlot2 = "-2";
                        mccSlot2 = "-2";
                        mncSlot2 = "-2";
                    } catch (IncompatibleClassChangeError e) {
                        carrierNameSlot1 = "-2";
                        mccSlot1 = "-2";
                        mncSlot1 = "-2";
                        carrierNameSlot2 = "-2";
                        mccSlot2 = "-2";
                        mncSlot2 = "-2";
                    }
                }
                else{
                    mccSlot1 = !TelephonyInfo.getInstance(context).sim1Ready ? "-2" : SubscriptionInfo2.getMccForSlot(context, 0);
                    mccSlot2 = !TelephonyInfo.getInstance(context).sim2Ready ? "-2" : SubscriptionInfo2.getMccForSlot(context, 1);

                    mncSlot1 = !TelephonyInfo.getInstance(context).sim1Ready ? "-2" : SubscriptionInfo2.getMncForSlot(context, 0);
                    mncSlot2 = !TelephonyInfo.getInstance(context).sim2Ready ? "-2" : SubscriptionInfo2.getMncForSlot(context, 1);
                }
                if(CommonUtils.isNullOrEmpty(mccSlot1) || mccSlot1.equals("-2")) {
                    mccSlot1 = context != null ? context.getResources().getConfiguration().mcc + "" : "-2";
                }
                if(CommonUtils.isNullOrEmpty(mncSlot1) || mncSlot1.equals("-2")) {
                    mncSlot1 = context != null ? context.getResources().getConfiguration().mnc + "" : "-2";
                }
            }
            else{
                mccSlot1 = context.getResources().getConfiguration().mcc + "";
                mncSlot1 = context.getResources().getConfiguration().mnc + "";
                final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(hasSim(context)) {
                    String carrierName = manager.getNetworkOperatorName();
                    if (carrierName != null) {
                        carrierNameSlot1 = carrierName;
                    } else {
                        carrierNameSlot1 = "-2";
                    }
                }
                updateCellId(context);
                updateLac(context);
            }
        }
        return instance;
    }

    private static boolean hasSim(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static String getDeviceId() {
        return CommonUtils.nullToEmpty(deviceIdSlot1);
    }
    public static String getSecondDeviceId() {
        return CommonUtils.nullToEmpty(deviceIdSlot2);
    }
    public static String getSecondMcc() {
        return CommonUtils.nullToEmpty(mccSlot2);
    }
    public static String getMcc() {
        return CommonUtils.nullToEmpty(mccSlot1);
    }
    public static String getMnc() {
        return CommonUtils.nullToEmpty(mncSlot1);
    }
    public static String getSecondMnc() {
        return CommonUtils.nullToEmpty(mncSlot2);
    }
    public static String getCarrierName() {
        return CommonUtils.nullToEmpty(carrierNameSlot1);
    }
    public static String getSecondCarrierName() {
        return CommonUtils.nullToEmpty(carrierNameSlot2);
    }


    private static void updateCellId(Context context) {
        if(!CommonUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !CommonUtils.hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)){
            cidSlot1 = "-1";
        }
        else {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!hasSim(context) || manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
                cidSlot1 = "-2";
            } else {
                GsmCellLocation loc = (GsmCellLocation) manager.getCellLocation();

                if (loc != null) {
                    cidSlot1 = String.valueOf(loc.getCid());
                }
            }
        }
    }

    private static void updateLac(Context context) {
        if(!CommonUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !CommonUtils.hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)){
            lacSlot1 = "-1";
        }
        else {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!hasSim(context) || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
                lacSlot1 = "-2";
            } else {
                GsmCellLocation loc = (GsmCellLocation) manager.getCellLocation();

                if (loc != null) {
                    lacSlot1 = String.valueOf(loc.getLac());
                }
            }
        }
    }
}
