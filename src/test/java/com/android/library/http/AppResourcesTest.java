package com.android.library.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    // OkHttpClientUtil opens its trust anchors by the numeric ids written in AppResources.Raw
    @Test
    public void pinnedRawIdsOpenTheTrustedCertificates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (int id : new int[]{AppResources.Raw.cubecertificatessl, AppResources.Raw.cubecertificatessluploaddownload}) {
            try (InputStream in = context.getResources().openRawResource(id)) {
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(in);
                assertEquals("CN=127.0.0.1", certificate.getSubjectX500Principal().getName());
            }
        }
    }
}
