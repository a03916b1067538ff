// Stand-in for Google Play services base (com.google.android.gms:play-services-basement): not served here; only the members this app calls.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
