package com.uc.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.FendeVo.intl.MainProcessApp;
import com.sun.net.httpserver.HttpServer;
import com.uc.base.io.UCBufferInputStream;
import com.uc.base.util.assistant.ExceptionHandlerEx;
import com.uc.base.util.endecode.Punycode;
import com.uc.browser.entry.BrowserEntryUtil;
import com.uc.browser.entry.IExceptionHandler;
import com.uc.common.util.codec.URLCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The library calls the code offers: log upload, host and URL encoding, the counted stream and
 * the exception handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class LibraryCallsTest {
    private HttpServer mServer;
    private final List<String> mBodies = new ArrayList<>();
    private final File mDir = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                mBodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                        + new String(body.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
        BrowserEntryUtil.setExceptionHandlerAdapter(null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private File file(String name, String content) throws Exception {
        File file = new File(mDir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void logFileIsUploadedAsAMultipartPost() throws Exception {
        HashMap<String, String> result = LogFileUpload.uploadLogData2(null, file("crash.log", "boom\u0001"), "user-7.log",
                url("/up"), "test");
        assertEquals("0", result.get(LogFileUpload.KEY_RESULT));
        assertEquals("5", result.get(LogFileUpload.KEY_FILE_SIZE));
        String body = mBodies.get(0);
        String boundary = body.substring(body.indexOf("boundary=") + 9, body.indexOf('\n'));
        assertTrue(body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"user-7.log\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nboom\u0001\r\n--" + boundary + "--\r\n"));

        assertEquals("404", LogFileUpload.uploadLogData2(null, "x".getBytes(), "a", url("/missing"), "t").get(LogFileUpload.KEY_RESULT));
        assertTrue(LogFileUpload.uploadLogData(null, "x".getBytes(), "a", url("/up"), "t"));
    }

    @Test
    public void uploadErrorsGiveTheirCodes() throws Exception {
        assertEquals("3", LogFileUpload.uploadLogData2(null, file("a.log", "a"), "a", null, "t").get(LogFileUpload.KEY_RESULT));
        assertEquals("2", LogFileUpload.uploadLogData2(null, file("empty.log", ""), "a", url("/up"), "t").get(LogFileUpload.KEY_RESULT));
        assertEquals("1", LogFileUpload.uploadLogData2(null, new File(mDir, "none.log"), "a", url("/up"), "t").get(LogFileUpload.KEY_RESULT));
        assertTrue(mBodies.isEmpty());
    }

    @Test
    public void httpsUrlIsSentOverTlsAndItsFailureReachesTheExceptionHandler() throws Exception {
        List<Throwable> reported = new ArrayList<>();
        BrowserEntryUtil.setExceptionHandlerAdapter(new IExceptionHandler() {
            @Override public String extractTitleFromException(Throwable th) { return "title:" + th.getClass().getSimpleName(); }
            @Override public void processFatalException(Throwable th) { reported.add(th); }
            @Override public void processHarmlessException(Throwable th) { }
            @Override public void processSilentException(Throwable th) { }
        });
        // the server speaks plain HTTP: a TLS handshake with it fails
        HashMap<String, String> result = LogFileUpload.uploadLogData2(null, "x".getBytes(), "a",
                url("/up").replace("http:", "https:"), "t");
        assertEquals("4", result.get(LogFileUpload.KEY_RESULT));
        assertEquals(1, reported.size());
        assertTrue(result.get(LogFileUpload.KEY_EXCEPTION_INFO).startsWith("title:"));
        assertTrue(mBodies.isEmpty() || !mBodies.get(0).contains("form-data"));

        // with no handler set the title is the exception's class and message
        BrowserEntryUtil.setExceptionHandlerAdapter(null);
        assertEquals("java.io.IOException: gone", ExceptionHandlerEx.extractTitleFromException(new java.io.IOException("gone")));
    }

    @Test
    public void severalFilesGoInOnePost() throws Exception {
        ArrayList<File> files = new ArrayList<>(Arrays.asList(file("one.log", "1st"), file("two.log", "2nd")));
        assertTrue(LogFileUpload.uploadMultiLogData(files, url("/multi")));
        String body = mBodies.get(0);
        assertTrue(body.contains("name=\"file0\"; filename=\"one.log\"\r\nContent-Type: application/octet-stream\r\n\r\n1st\r\n"));
        assertTrue(body.contains("name=\"file1\"; filename=\"two.log\"\r\nContent-Type: application/octet-stream\r\n\r\n2nd\r\n"));
        assertFalse(LogFileUpload.uploadMultiLogData(new ArrayList<>(), url("/multi")));
        // an https URL is sent over TLS, which the plain HTTP server refuses
        assertFalse(LogFileUpload.uploadMultiLogData(files, url("/multi").replace("http:", "https:")));
        assertEquals(1, mBodies.size());
    }

    @Test
    public void hostAndUrlEncodings() throws Exception {
        assertEquals("xn--bcher-kva.example", Punycode.getPunyCode("bücher.example"));
        assertEquals("www.example.", Punycode.getPunyCode("www.example."));
        assertEquals("bcher-kva", Punycode.encode("bücher"));
        assertEquals("bücher", Punycode.decode(Punycode.encode("bücher")));
        assertEquals("mañana-déjà", Punycode.decode(Punycode.encode("mañana-déjà")));
        assertEquals("bücher", Punycode.decode("bcher-KVA"));
        assertThrows(Exception.class, () -> Punycode.decode("bcher-kv!"));

        assertEquals("a+b%26%C3%BC%3D", URLCodec.encode("a b&ü="));
        assertEquals("a b&ü=", URLCodec.decode(URLCodec.encode("a b&ü=")));
    }

    @Test
    public void bufferedStreamReadsThroughCountsAndStopsAtItsCount() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        UCBufferInputStream stream = new UCBufferInputStream(new ByteArrayInputStream(data));
        stream.iFlowDataListener = new int[1];
        byte[] read = new byte[3000];
        read[0] = (byte) stream.read();
        assertEquals(2999, stream.read(read, 1, 2999));
        assertArrayEquals(data, read);
        assertEquals(3000, stream.iFlowDataListener[0]);
        assertEquals(-1, stream.read());

        UCBufferInputStream counted = new UCBufferInputStream(new ByteArrayInputStream(data), 2);
        assertEquals(0, counted.read());
        assertEquals(1, counted.read());
        assertThrows(EOFException.class, counted::read);
    }
}
