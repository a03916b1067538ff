/*
 * Builds the request body for phone verification. It carries the phone number, the app's package
 * name with a "/ReosMessage" suffix, several device identifiers and two OAuth echo header values,
 * with @SerializedName giving each JSON key. The constructor fills the package and device fields
 * every time. Callers set only the phone number and the two header values. save persists those
 * three, obtain reloads them and clearFromMemory removes them. obtain returns null unless all
 * three are stored, and AuthActivity shows its progress dialog when it returns non-null.
 */
package com.community.api.model.registration;

import com.android.library.deviceData.utils.CommonUtils;
import com.android.library.deviceData.utils.DeviceInfo;
import com.android.library.deviceData.utils.SimInfo;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpRequestModel {

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("imei1")
    private String imei1;
    @Expose
    @SerializedName("imei2")
    private String imei2;
    @Expose
    @SerializedName("gaid")
    private String gaid;
    @Expose
    @SerializedName("andrId")
    private String androidId;
    /**
     * Named after the two OAuth echo headers; AuthActivity copies the values from the Digits
     * header map under these same names.
     */
    @Expose
    @SerializedName("X-Verify-Credentials-Authorization")
    private String credentialsAuthorization;
    @Expose
    @SerializedName("X-Auth-Service-Provider")
    private String authServiceProvider;

    /**
     * packageName is set before the try, so it is always filled. The lookups run in order and any
     * exception ends the block: if getDeviceId throws, imei2, gaid and androidId all stay null
     * even if they could have been read.
     */
    public OtpRequestModel(){
        packageName = Global.getInstance().getPackageName() + "/ReosMessage";
        try {
            imei1 = SimInfo.getInstance(Global.getInstance()).getDeviceId();
            imei2 = SimInfo.getInstance(Global.getInstance()).getSecondDeviceId();
            gaid = CommonUtils.getAdvertisingId(Global.getInstance());
            androidId = DeviceInfo.getAndroidId(Global.getInstance());
        }catch (Exception ignored){

        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImei1() {
        return imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public String getGaid() {
        return gaid;
    }

    public String getAndroidID() {
        return androidId;
    }

    public String getCredentialsAuthorization() {
        return credentialsAuthorization;
    }

    public void setCredentialsAuthorization(String credentialsAuthorization) {
        this.credentialsAuthorization = credentialsAuthorization;
    }

    public String getAuthServiceProvider() {
        return authServiceProvider;
    }

    public void setAuthServiceProvider(String authServiceProvider) {
        this.authServiceProvider = authServiceProvider;
    }

    /**
     * Persists only the three fields set by callers; the device fields are not stored because each
     * new instance reads them again.
     */
    public void save(){

        Prefs.putString("getAuthServiceProvider",getAuthServiceProvider());
        Prefs.putString("getCredentialsAuthorization", getCredentialsAuthorization());
        Prefs.putString("getPhoneNumber",getPhoneNumber());
    }

    public static OtpRequestModel obtain(){
        // A new model is built on every call, so the constructor's device lookups also run every
        // time.
        OtpRequestModel model=new OtpRequestModel();
        model.setAuthServiceProvider(Prefs.getString("getAuthServiceProvider",null));
        model.setCredentialsAuthorization(Prefs.getString("getCredentialsAuthorization", null));
        model.setPhoneNumber(Prefs.getString("getPhoneNumber",null));
        // All three values must be stored; for example, a stored number and provider without the
        // authorization value gives null.
        return model.getAuthServiceProvider()==null || model.getCredentialsAuthorization()==null || model.getPhoneNumber()==null ? null : model;

    }

    /**
     * Removes the three keys from the shared preferences, after which obtain returns null; the
     * fields of this object keep their values.
     */
    public void clearFromMemory(){
        Prefs.getPreferences().edit().remove("getAuthServiceProvider").apply();
        Prefs.getPreferences().edit().remove("getCredentialsAuthorization").apply();
        Prefs.getPreferences().edit().remove("getPhoneNumber").apply();
    }

    @Override
    public String toString() {
        return "OtpRequestModel{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", packageName='" + packageName + '\'' +
                ", imei1='" + imei1 + '\'' +
                ", imei2='" + imei2 + '\'' +
                ", gaid='" + gaid + '\'' +
                ", androidID='" + androidId + '\'' +
                ", credentialsAuthorization='" + credentialsAuthorization + '\'' +
                ", authServiceProvider='" + authServiceProvider + '\'' +
                '}';
    }
}
