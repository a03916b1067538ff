/*
 * Associates each chipset constant with a fully qualified class name, returned by getClassName;
 * NONE carries an empty string.
 */
package com.android.library.deviceData.enums;

public enum Chipset {
    QUALCOMM ("android.telephony.MSimTelephonyManager"),
    MEDIATEK ("com.mediatek.telephony.TelephonyManagerEx"),
    SPREADTRUM ("android.telephony.SprdPhoneSupport"),
    NONE ("");

    String className="";
    Chipset(String className){
        this.className=className;
    }
    public final String getClassName(){
        return className;
    }

}
