package com.android.library.http;

public final class AppResources {
    public static final class Raw {

        public static final int baiducertificate = 2131296256;
        public static final int cubecertificatessl = 2131296260;
        public static final int cubecertificatessluploaddownload = 2131296261;
        public static final int sslcertificate = 2131296264;
        public static final int sslpem = 2131296265;
        public static final int sslsecuritykeystore = 2131296266;
    }

}
