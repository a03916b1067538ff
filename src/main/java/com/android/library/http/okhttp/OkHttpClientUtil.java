/*
 * Builds OkHttp clients from a passed base client, trusting only the certificates read from a raw
 * resource; UPLOAD and DOWNLOAD use one bundle and every other type uses another.
 * getSSLClientByInputStream adds gzip for ANALYTICS and an optional 10 MB disk cache for GET, and
 * adds neither for other types. getSSLClientByInputStreamHParamsOrQParams adds the
 * header-replacing interceptor instead. Both set read and connect timeouts in seconds and add a
 * logger that logs full bodies only when CLog logging is on. Both return the passed client
 * unchanged when the SSL context cannot be built.
 */
package com.android.library.http.okhttp;

import android.content.Context;

import com.android.apps.config.util.CLog;
import com.android.library.http.AppResources;
import com.android.library.http.HTTPLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.http.HeaderMap;

public class OkHttpClientUtil {
    /**
     * newBuilder copies oldClient's settings into a new client, so the result layers these
     * settings on top of the caller's client.
     */
    public static OkHttpClient getSSLClientByInputStream(
            Context context,
            int timeout,
            OkHttpClient oldClient,
            HTTPLibrary.HTTPTYPE type,
            boolean enableCaching) {
        InputStream certificateInputStream = null;

        if (type == HTTPLibrary.HTTPTYPE.UPLOAD || type == HTTPLibrary.HTTPTYPE.DOWNLOAD) {
            certificateInputStream = context.getResources().openRawResource(AppResources.Raw.cubecertificatessluploaddownload);
        } else {
            certificateInputStream = context.getResources().openRawResource(AppResources.Raw.cubecertificatessl);
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs headers and complete bodies, while NONE turns the logger off.
        if (CLog.isLoggingEnabled()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        if (certificateInputStream != null) {
            try {
                SSLContext sslContext = sslContextForTrustedCertificates(certificateInputStream);
                if (sslContext != null) {
                    // Interceptors run in the order they are added, so gzip runs first and the
                    // logger sees the already compressed request.
                    if (type == HTTPLibrary.HTTPTYPE.ANALYTICS) {
                        CLog.debug("HTTPLibrary", "GZip Analytics data");
                        oldClient = oldClient.newBuilder().readTimeout(timeout, TimeUnit.SECONDS).connectTimeout(timeout, TimeUnit.SECONDS).addInterceptor(new GzipRequestInterceptor()).addInterceptor(logging).sslSocketFactory(sslContext.getSocketFactory()).build();//Gezip Interceptor
                    } else {
                        if (type == HTTPLibrary.HTTPTYPE.GET) {//Only for GET
                            // The cache is used only for GET with enableCaching true, and if
                            // building the cache throws, the client is returned as passed.
                            if (enableCaching) {
                                CLog.debug("HTTPLibrary","GZip not done and cache is enabled since it is GET request");
                                try {
                                    oldClient = oldClient.newBuilder().cache(createCacheForOkHTTP(context)).readTimeout(timeout, TimeUnit.SECONDS).connectTimeout(timeout, TimeUnit.SECONDS).addInterceptor(logging).sslSocketFactory(sslContext.getSocketFactory()).build();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    oldClient = oldClient.newBuilder().readTimeout(timeout, TimeUnit.SECONDS).connectTimeout(timeout, TimeUnit.SECONDS).addInterceptor(logging).sslSocketFactory(sslContext.getSocketFactory()).build();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            CLog.debug("HTTPLibrary", "GZip not done because it is not a Analytics data");
                            oldClient = oldClient.newBuilder().readTimeout(timeout, TimeUnit.SECONDS).connectTimeout(timeout, TimeUnit.SECONDS).addInterceptor(logging).sslSocketFactory(sslContext.getSocketFactory()).build();//No Gzip
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the SSL context was built, because
                // generateCertificates has already read it.
                if (certificateInputStream != null) {
                    try {
                        certificateInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return oldClient;
    }

    /**
     * The timeout is in seconds. The map replaces all request headers at send time, so any headers
     * set elsewhere on the request are dropped.
     */
    public static OkHttpClient getSSLClientByInputStreamHParamsOrQParams(
            Context context,
            @HeaderMap Map<String, String> hParamsOrQParams,
            int timeout,
            OkHttpClient oldClient,
            HTTPLibrary.HTTPTYPE type,
            boolean enableCaching) {
        InputStream certificateInputStream = null;

        if (type == HTTPLibrary.HTTPTYPE.UPLOAD || type == HTTPLibrary.HTTPTYPE.DOWNLOAD) {
            certificateInputStream = context.getResources().openRawResource(AppResources.Raw.cubecertificatessluploaddownload);
        } else {
            certificateInputStream = context.getResources().openRawResource(AppResources.Raw.cubecertificatessl);
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (CLog.isLoggingEnabled()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        if (certificateInputStream != null){
            try {
                SSLContext sslContext = sslContextForTrustedCertificates(certificateInputStream);
                if (sslContext != null){
                    CLog.debug("HTTPLibrary","Post with  HTTPs and headers not done because it is not a Analytics data");
                    // The header interceptor is added before the logger, so the logs show the
                    // replaced headers.
                    oldClient = oldClient.newBuilder()
                            .readTimeout(timeout, TimeUnit.SECONDS)
                            .connectTimeout(timeout, TimeUnit.SECONDS)
                            .addInterceptor(new HeaderOrQueryRequestInterceptor(hParamsOrQParams))
                            .addInterceptor(logging)
                            .sslSocketFactory(sslContext.getSocketFactory()).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (certificateInputStream != null){
                    try {
                        certificateInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return oldClient;
    }


    /**
     * Opens an asset by file name and returns null on any failure.
     */
    private static InputStream trustedCertificatesInputStream(Context context, String assetFileName) {
        try {
            return context.getAssets().open(assetFileName);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Wraps certificate text as UTF-8 bytes, and a null string yields null because the exception
     * is caught.
     */
    private static InputStream trustedCertificatesInputStreamByCertificateString(
            String ssl_certificate) {
        ByteArrayInputStream certificateInputStream = null;
        try {
            certificateInputStream = new ByteArrayInputStream(ssl_certificate.getBytes("UTF-8"));
        } catch (Exception e) {
        }
        return certificateInputStream;
    }

    /**
     * Returns an SSL context that trusts only the X.509 certificates read from {@code in},
     * or null if it cannot be built.
     */
    private static SSLContext sslContextForTrustedCertificates(InputStream in)  {
        SSLContext sslContext = null;
        try {
            // generateCertificates reads every certificate in the stream, so one resource may hold
            // several.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
            if (certificates.isEmpty()) {
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            }

            // Put the certificates a key store.
            char[] password = "password".toCharArray(); // Any password will work.
            // If newEmptyKeyStore fails it returns null, setCertificateEntry then throws, and the
            // catch turns that into a null context.
            KeyStore keyStore = newEmptyKeyStore(password);
            int index = 0;
            for (Iterator<? extends Certificate> it = certificates.iterator(); it.hasNext(); ) {
                Certificate certificate = it.next();
                // Aliases are "0", "1", and so on in stream order, which gives each certificate
                // its own entry.
                keyStore.setCertificateEntry(Integer.toString(index++), certificate);
            }

            // Use it to build an X509 trust manager.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            // The store holds only certificate entries, so the key managers have no private key to
            // present.
            keyManagerFactory.init(keyStore, password);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // Trust managers built from this store accept only server chains that lead to these
            // certificates, in place of the platform's default trust.
            trustManagerFactory.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    keyManagerFactory.getKeyManagers(),
                    trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            // A null result tells the callers to keep the client they were given.
            sslContext = null;
        }

        return sslContext;
    }

    private static KeyStore newEmptyKeyStore(char[] password) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, password);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
        return keyStore;
    }

    /**
     * 10 * 1024 * 1024 is 10,485,760 bytes, and a null context returns null instead of a cache.
     */
    public static Cache createCacheForOkHTTP(Context context) {
        if (context == null) {
            return null;
        }

        File fileVolley = getDirectory(context);
        return new Cache(fileVolley, 10 * 1024 * 1024);// 10MB
    }

    public static Cache createCacheForOkHTTP(Context context, int cacheSize) {
        if (context == null) {
            return null;
        }

        File fileVolley = getDirectory(context);
        // cacheSize is in megabytes, e.g. 50 gives 52,428,800 bytes.
        return new Cache(fileVolley, cacheSize * 1024 * 1024);
    }

    /**
     * Both cache overloads share this directory, so caches made by either one use the same files.
     */
    private static File getDirectory(Context context) {
        return new File(context.getCacheDir(), "HTTPLibraryCache");
    }
}
