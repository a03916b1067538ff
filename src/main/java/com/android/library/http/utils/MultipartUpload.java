package com.android.library.http.utils;

import com.android.apps.config.util.CLog;
import com.android.library.http.HTTPLibrary;
import com.android.library.http.models.AbstractFileUploadDownload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultipartUpload {
    private static final String CRLF = "\r\n";
    private static final String CHARSET = "UTF-8";
    private final long startTime;
    private final String boundary;
    private HTTPLibrary.UploadListener callback;
    private HttpURLConnection connection;
    private int requestId;
    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(MultipartUpload.class.getName());
    private final OutputStream outputStream;

    private final PrintWriter writer;
    private URL url;

    public MultipartUpload(HTTPLibrary.UploadListener uploadListener, int requestId, String requestURL, int timeout) throws IOException {
        this.startTime = System.currentTimeMillis();
        this.callback = uploadListener;
        this.requestId = requestId;
        this.url = new URL(requestURL);
        /**
         * The boundary string is used to separate text strings and files.
         */
        boundary = "---------------------------" + System.currentTimeMillis();
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(1000 * timeout);
        connection.setReadTimeout(1000 * timeout);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(1024);
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    /**
     * Add a text form to the form
     *
     * @param name  field name
     * @param value Field value
     */
    public final void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(CRLF).append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(CRLF).append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF).append(CRLF).append(value).append(CRLF);
    }

    /**
     * Add file
     *
     * @param fieldName field name
     * @param file file
     * @throws IOException IOException
     */
    public final void addFilePart(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        writer.append("--").append(boundary).append(CRLF).append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"").append(CRLF).append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(CRLF).append("Content-Transfer-Encoding: binary").append(CRLF).append(CRLF);
        writer.flush();
        outputStream.flush();
        FileInputStream inputStream = null;
        try {
            byte[] buffer;
            inputStream = new FileInputStream(file);
            int k = 4096;
            buffer = new byte[k];
            int bytes = 0;
            int read = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                AbstractFileUploadDownload dataFromWebService = new AbstractFileUploadDownload();
                dataFromWebService.setTotalFileSize((int) (file.length() / Math.pow(1024, 2)));
                dataFromWebService.setProgress((int) ((bytes * 100L) / file.length()));
                dataFromWebService.setCurrentFileSize(bytes);
                this.callback.onProgress(dataFromWebService);
                bytes += read;
            }
            outputStream.flush();
        } catch (IOException e) {
            CLog.error("HTTPLibrary", e.getMessage());
            CLog.error("HTTPLibrary", "IO Exception in addFilePart");
            this.connection.disconnect();
            connection = null;
        } catch (Exception e) {
            CLog.error("HTTPLibrary", e.getMessage());
            CLog.error("HTTPLibrary", "Exception in addFilePart");
            this.callback.onFileUploadError(requestId, e.getLocalizedMessage(), 400);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        writer.append(CRLF);
    }

    /**
     * Writes the closing boundary, reads the response and reports the result to the callback.
     *
     * @throws IOException
     */
    public final void complete() throws IOException {
        if (this.connection != null) {
            StringBuilder mResult = new StringBuilder();
            writer.append(CRLF).append("--").append(boundary).append("--").append(CRLF);
            writer.close();
            int responseCode = this.connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    InputStreamReader is = new InputStreamReader(connection.getInputStream());
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        mResult.append(read);
                    }
                    this.callback.onFileUploadSuccess(requestId, mResult.toString(),
                            responseCode);
                    MultipartUpload.logger.log(Level.INFO, MessageFormat.format("{0} took {1} ms", new Object[]{this.url, System.currentTimeMillis() - this.startTime}));
                } catch (SocketTimeoutException e) {
                    CLog.error("HTTPLibrary", "In the Socket Timeout exception");
                    CLog.error("HTTPLibrary", e.getMessage());
                    this.callback.onFileUploadFailure(this.requestId, e.getLocalizedMessage(), 408);
                } catch (Exception e2) {
                    CLog.error("HTTPLibrary", "In the catch exception");
                    CLog.error("HTTPLibrary", e2.getMessage());
                    this.callback.onFileUploadError(this.requestId, e2.getLocalizedMessage(), 400);
                } finally {
                    CLog.error("HTTPLibrary", "In the finally block");
                    System.gc();
                    this.connection.disconnect();
                }
            } else {
                this.callback.onFileUploadError(this.requestId, this.connection.getResponseMessage(), responseCode);
            }
        } else {
            CLog.error("HTTPLibrary", "IO Exception uploading the file");
            this.callback.onFileUploadFailure(this.requestId, "IO Exception uploading the file", 600);
        }
    }
}
