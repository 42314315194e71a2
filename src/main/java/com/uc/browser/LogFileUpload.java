/*
 * Uploads log data to a server as a multipart/form-data HTTP POST that is built by hand in memory.
 * A single-file upload reads the file with getUpdateData and checks for missing or empty data. It
 * then wraps the bytes in one form part and reports the outcome as a map: KEY_RESULT holds either
 * a local error code or the HTTP status, and the boolean wrappers reduce that map to success or
 * failure. uploadMultiLogData instead packs every readable file of a list into one request and
 * returns only whether the server answered 200. Each request uses a new DefaultHttpClient, and its
 * connection manager is shut down after the call.
 */
package com.uc.browser;

import android.content.Context;

import com.uc.base.util.assistant.ExceptionHandlerEx;
import com.uc.common.util.io.IOUtil;
import com.uc.processmodel.utils.Logger;
import com.uc.common.util.net.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogFileUpload {
    /**
     * Separator between form parts. It must match the boundary named in the Content-Type header:
     * every part opens with "--" plus this value, and the body ends with "--" plus this value plus
     * "--".
     */
    private static final String BOUNDARY = "----------izQ290kHh6g3Yn2IeyJCoc";
    /**
     * Connection timeout in milliseconds, set on each client created here, alongside READ_TIMEOUT
     * as the socket timeout.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Result codes stored under KEY_RESULT. A finished HTTP exchange instead stores its status,
     * with 200 mapped to UPLOAD_SUCCESS, so the one-digit codes stay distinct from three-digit
     * statuses.
     */
    public static final String ERROR_FILE_IS_EMPTY = "2";
    public static final String ERROR_NETWORK_EXCEPTION = "4";
    public static final String ERROR_READ_FILE_DATA = "1";
    public static final String ERROR_URL_IS_EMPTY = "3";
    /**
     * Keys of the map returned by uploadLogData2: the result code, the exception title when one
     * was caught, and the byte count of the data, which is set only after non-empty data has
     * passed the checks.
     */
    public static String KEY_EXCEPTION_INFO = "key_exception_info";
    public static String KEY_FILE_SIZE = "key_file_size";
    public static String KEY_RESULT = "key_result";
    private static final int READ_TIMEOUT = 60000;
    private static final String TAG = "LogFileUpload";
    public static int TIME_OUT_DELAY = 5000;
    public static final String UPLOAD_SUCCESS = "0";

    /**
     * Reads a whole regular file into a new array sized from File.length(). It returns null when
     * the path is not a regular file, and the File overload of uploadLogData2 treats that as a
     * read error.
     */
    public static byte[] getUpdateData(File file) {
        if (file.isFile()) {
            InputStream fileInputStream = null;
            InputStream in = null;
            byte[] buf = null;
            try {
                int size = (int) file.length();
                fileInputStream = new FileInputStream(file);
                in = new BufferedInputStream(fileInputStream);
                buf = new byte[size];
                int count = 0;
                // Loops because read may return fewer bytes than requested. It stops at size bytes
                // or at end of stream, so if the file shrank after length() was taken, the tail of
                // buf stays zero.
                while (count < size) {
                    int length = in.read(buf, count, size - count);
                    if (-1 == length) {
                        break;
                    }
                    count += length;
                }
            } catch (Exception e) {
                // a buffer that was already allocated is still returned, even if only partly read
                ExceptionHandlerEx.processFatalException(e);
            } finally {
                // Closing the buffered stream also closes the file stream beneath it. The second
                // close only has an effect when the buffered wrapper was never created.
                IOUtil.safeClose(in);
                IOUtil.safeClose(fileInputStream);
            }
            return buf;
        }
        return null;
    }

    /**
     * Returns true only when the map holds UPLOAD_SUCCESS, that is, when the server answered 200.
     * A null map, any error code or any other status gives false.
     */
    public static boolean uploadLogData(Context context, File file, String loginName, String url, String logTag) {
        HashMap<String, String> ret = uploadLogData2(context, file, loginName, url, logTag);
        return ret == null ? false : UPLOAD_SUCCESS.equals(ret.get(KEY_RESULT));
    }

    /**
     * Maps a null read to ERROR_READ_FILE_DATA and a zero-length read to ERROR_FILE_IS_EMPTY
     * before delegating to the byte-array overload. Any exception here, such as from a null file,
     * becomes ERROR_NETWORK_EXCEPTION with its title.
     */
    public static HashMap<String, String> uploadLogData2(Context context, File file, String loginName, String url, String logTag) {
        try {
            byte[] data = getUpdateData(file);
            if (data == null) {
                HashMap<String, String> ret = new HashMap<>();
                ret.put(KEY_RESULT, ERROR_READ_FILE_DATA);
                return ret;
            } else if (data.length == 0) {
                HashMap<String, String> ret = new HashMap<>();
                ret.put(KEY_RESULT, ERROR_FILE_IS_EMPTY);
                return ret;
            } else {
                return uploadLogData2(context, data, loginName, url, logTag);
            }
        } catch (Exception e) {
            ExceptionHandlerEx.processSilentException(e);
            HashMap<String, String> ret = new HashMap<>();
            ret.put(KEY_RESULT, ERROR_NETWORK_EXCEPTION);
            ret.put(KEY_EXCEPTION_INFO, ExceptionHandlerEx.extractTitleFromException(e));
            return ret;
        }
    }

    public static boolean uploadLogData(Context context, byte[] fileData, String loginName, String url, String logTag) {
        HashMap<String, String> ret = uploadLogData2(context, fileData, loginName, url, logTag);
        return ret == null ? false : UPLOAD_SUCCESS.equals(ret.get(KEY_RESULT));
    }

    /**
     * Sends fileData as a single part named "file" with loginName as its filename, filling ret
     * step by step. A null or empty url yields ERROR_URL_IS_EMPTY. An exception outside the
     * request itself yields ERROR_NETWORK_EXCEPTION with the exception title.
     */
    public static HashMap<String, String> uploadLogData2(Context context, byte[] fileData, String loginName, String url, String logTag) {
        String resultCode;
        HashMap<String, String> ret = new HashMap<>();
        try {
            // Null data is reported as ERROR_FILE_IS_EMPTY, the same code used for zero-length
            // data.
            if (fileData == null) {
                ret.put(KEY_RESULT, ERROR_FILE_IS_EMPTY);
                return ret;
            } else if (fileData.length == 0) {
                ret.put(KEY_RESULT, ERROR_FILE_IS_EMPTY);
                return ret;
            } else {
                ret.put(KEY_FILE_SIZE, String.valueOf(fileData.length));
                DefaultHttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setIntParameter("http.connection.timeout", CONNECT_TIMEOUT);
                httpclient.getParams().setIntParameter("http.socket.timeout", READ_TIMEOUT);
                // Routes through a proxy only when NetworkUtil reports a proxy host; otherwise the
                // client connects directly.
                String proxyHost = NetworkUtil.getProxyHost();
                if (proxyHost != null) {
                    httpclient.getParams().setParameter("http.route.default-proxy", new HttpHost(proxyHost, NetworkUtil.getProxyPort()));
                }
                if (url != null) {
                    if (url.length() > 0) {
                        Logger.i(logTag, "uploadCrashLog get url[" + url + "] ...");
                        HttpPost postMethod = new HttpPost(url);
                        if (url.startsWith("https")) {
                            url = url.substring(8);
                        } else if (url.startsWith("http")) {
                            url = url.substring(7);
                        }
                        Logger.i(logTag, "uploadCrashLog after substr url[" + url + "] ...");
                        HttpHost targetHost = null;
                        // With a colon, the port is the text between the first colon and the first
                        // slash, so "example.com:8080/log" gives host "example.com" and port 8080.
                        // Without a colon, the host is everything before the first slash, or the
                        // whole remaining string, with port -1.
                        if (url.contains(":")) {
                            String hostName = url.substring(0, url.indexOf(":"));
                            targetHost = new HttpHost(hostName, Integer.valueOf(url.substring(url.indexOf(":") + 1, url.indexOf("/"))).intValue());
                        } else if (url.contains("/")) {
                            String domain = url.substring(0, url.indexOf("/"));
                            targetHost = new HttpHost(domain);
                        } else {
                            targetHost = new HttpHost(url);
                        }
                        // Rebuilds the target with the scheme parsed from the full URL, so a port
                        // of -1 resolves to the default port for http or https.
                        targetHost = new HttpHost(targetHost.getHostName(), targetHost.getPort(), postMethod.getURI().getScheme());
                        postMethod.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                        String fileKey = "file";
                        postMethod.setHeader("Content-Disposition", "form-data; name=\"" + fileKey + "\"; filename=" + loginName);
                        // Part header: the opening boundary line, Content-Disposition with name
                        // and filename, Content-Type, then the blank line that separates the
                        // headers from the raw bytes.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("--");
                        buffer.append(BOUNDARY);
                        buffer.append("\r\n");
                        buffer.append("Content-Disposition: form-data; name=\"");
                        buffer.append(fileKey);
                        buffer.append("\";");
                        buffer.append(" filename=\"");
                        buffer.append(loginName);
                        buffer.append("\"");
                        buffer.append("\r\n");
                        buffer.append("Content-Type: application/octet-stream");
                        buffer.append("\r\n");
                        buffer.append("\r\n");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // getBytes uses the platform default charset, so any non-ASCII characters
                        // in loginName are encoded with that charset.
                        baos.write(buffer.toString().getBytes());
                        baos.write(fileData);
                        // The closing delimiter starts with CRLF, so the data ends its line before
                        // "--", the boundary and "--" are written.
                        StringBuffer endbuffer = new StringBuffer();
                        endbuffer.append("\r\n");
                        endbuffer.append("--");
                        endbuffer.append(BOUNDARY);
                        endbuffer.append("--");
                        endbuffer.append("\r\n");
                        baos.write(endbuffer.toString().getBytes());
                        baos.close();
                        postMethod.setEntity(new ByteArrayEntity(baos.toByteArray()));
                        try {
                            // The request is sent to the host parsed above, and the finally block
                            // shuts down the connection manager on success or failure, since the
                            // client is not reused.
                            HttpResponse response = httpclient.execute(targetHost, postMethod);
                            int statusCode = response.getStatusLine().getStatusCode();
                            Logger.e(logTag, "StatusLine:" + statusCode);
                            // 200 maps to "0", and any other status is stored as its number,
                            // e.g. "404".
                            resultCode = statusCode == 200 ? UPLOAD_SUCCESS : String.valueOf(statusCode);
                        } catch (Throwable e) {
                            // Any Throwable from the exchange, errors included, is recorded as
                            // ERROR_NETWORK_EXCEPTION with its title. resultCode is set as well
                            // because the put that follows writes resultCode under KEY_RESULT.
                            ExceptionHandlerEx.processFatalException(e);
                            resultCode = ERROR_NETWORK_EXCEPTION;
                            ret.put(KEY_RESULT, ERROR_NETWORK_EXCEPTION);
                            ret.put(KEY_EXCEPTION_INFO, ExceptionHandlerEx.extractTitleFromException(e));
                        } finally {
                            httpclient.getConnectionManager().shutdown();
                        }
                        ret.put(KEY_RESULT, resultCode);
                        return ret;
                    }
                }
                // Reached only when url is null or empty.
                resultCode = ERROR_URL_IS_EMPTY;
                ret.put(KEY_RESULT, resultCode);
                return ret;
            }
        } catch (Exception e) {
            ret.put(KEY_RESULT, ERROR_NETWORK_EXCEPTION);
            ret.put(KEY_EXCEPTION_INFO, ExceptionHandlerEx.extractTitleFromException(e));
            return ret;
        }
    }

    /**
     * Builds one multipart body holding every readable file of fileList and posts it to url,
     * returning true only on status 200. A null or empty list, a null or empty url, a URL without
     * a host, or any exception gives false.
     */
    public static boolean uploadMultiLogData(ArrayList<File> fileList, String url) {
        boolean result = false;
        try {
            if (fileList != null) {
                if (fileList.size() > 0) {
                    if (url != null) {
                        if (url.length() > 0) {
                            URL iUrl = new URL(url);
                            HttpHost targetHost = null;
                            if (iUrl.getPort() <= 0 || iUrl.getHost() == null) {
                                if (iUrl.getHost() != null) {
                                    targetHost = new HttpHost(iUrl.getHost(), -1, iUrl.getProtocol());
                                } else {
                                    return false;
                                }
                            } else {
                                targetHost = new HttpHost(iUrl.getHost(), iUrl.getPort(), iUrl.getProtocol());
                            }
                            DefaultHttpClient httpclient = new DefaultHttpClient();
                            httpclient.getParams().setIntParameter("http.connection.timeout", CONNECT_TIMEOUT);
                            httpclient.getParams().setIntParameter("http.socket.timeout", READ_TIMEOUT);
                            HttpPost postMethod = new HttpPost(url);
                            postMethod.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                            Logger.i(TAG, "uploadCrashLog get url[" + url + "] ...");
                            // Boundary line reused as the opening of every part.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("--");
                            buffer.append(BOUNDARY);
                            buffer.append("\r\n");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Null or missing files, and files that getUpdateData cannot read, add
                            // no part. The field name still comes from the list index, so skipping
                            // the second of three files gives fields file0 and file2.
                            for (int index = 0; index < fileList.size(); index++) {
                                File file = fileList.get(index);
                                if (file != null) {
                                    if (file.exists()) {
                                        byte[] fileData = getUpdateData(file);
                                        if (fileData != null) {
                                            String loginName = file.getName();
                                            StringBuffer buffer2 = new StringBuffer();
                                            buffer2.append("Content-Disposition:").append(" form-data; ");
                                            buffer2.append("name=\"").append("file").append(index).append("\";");
                                            buffer2.append(" filename=\"").append(loginName).append("\"").append("\r\n");
                                            buffer2.append("Content-Type:").append(" application/octet-stream").append("\r\n");
                                            buffer2.append("\r\n");
                                            try {
                                                baos.write(buffer.toString().getBytes());
                                                baos.write(buffer2.toString().getBytes());
                                                baos.write(fileData);
                                                baos.write("\r\n".getBytes());
                                            } catch (Exception e) {
                                                ExceptionHandlerEx.processFatalException(e);
                                            }
                                        }
                                    }
                                }
                            }
                            // If no file produced a part, the body consists only of this closing
                            // delimiter.
                            StringBuffer endbuffer = new StringBuffer();
                            endbuffer.append("--");
                            endbuffer.append(BOUNDARY);
                            endbuffer.append("--");
                            endbuffer.append("\r\n");
                            try {
                                baos.write(endbuffer.toString().getBytes());
                            } catch (Exception e) {
                                ExceptionHandlerEx.processFatalException(e);
                            } finally {
                                // Closing a ByteArrayOutputStream keeps its bytes, so toByteArray
                                // below still returns the full body.
                                IOUtil.safeClose(baos);
                            }
                            postMethod.setEntity(new ByteArrayEntity(baos.toByteArray()));
                            try {
                                // The finally block shuts down the connection manager whether or
                                // not the request succeeded.
                                HttpResponse response = httpclient.execute(targetHost, postMethod);
                                int statusCode = response.getStatusLine().getStatusCode();
                                Logger.e(TAG, "StatusLine:" + statusCode);
                                result = statusCode == 200;
                            } catch (Throwable tr) {
                                ExceptionHandlerEx.processFatalException(tr);
                                result = false;
                            } finally {
                                httpclient.getConnectionManager().shutdown();
                            }
                            return result;
                        }
                    }
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            // Failures outside the request, such as a malformed url rejected by new URL, are
            // reported as false.
            ExceptionHandlerEx.processFatalException(e);
            return false;
        }
    }
}
