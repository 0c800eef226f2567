/*
 * Exercises HttpRequest against the in-process server. It covers a synchronous GET, a POST with a
 * file, a download, app-info parameters with the saved user id, and the error path when there is
 * no network. It also checks URL building, request signing and the rules for file parameters.
 * Probe keeps what StringHttpRequestListener passes to its error callbacks, so values from the
 * worker thread and the main thread can be compared.
 */
package io.influx.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import io.influx.emall.ShopTestBase;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicUser;
import io.influx.library.exceptions.OutOfFileMaxSizeException;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.DownloadHttpRequestListener;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpRequestTest extends ShopTestBase {

    /**
     * A fixed URL for tests that only build requests; nothing is sent to it.
     */
    private static final String APP = "http://shop.example/app";

    private static class Probe extends StringHttpRequestListener {
        int code;
        Exception error, errorOnMain;

        String text() {
            return result;
        }

        public void onError(Exception e) {
            // responseCode comes from the base listener and is copied at the moment of the error.
            code = responseCode;
            error = e;
        }

        public void onErrorMainThread(Exception e) {
            errorOnMain = e;
        }
    }

    @Test
    public void getPostDownloadUidAndNoNetwork() throws Exception {
        String shop = BasicAppInfo.getInstance().getAppServerUrl();
        Probe page = new Probe();
        new HttpRequest("GET", shop, null).addTextParam("controller", "mall").addTextParam("action", "about")
                .addTextParam("source", "app").syncSend(page);
        assertTrue(page.text().contains("关于emall"));

        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        new HttpRequest("POST", shop, null).addTextParam("controller", "event").addTextParam("action", "set")
                .addTextParam("event", "ADDTOCART").addTextParam("id", "7").addAppInfoParams().addFileParam("photo", photo).syncSend(new Probe());
        // The server's record of the event holds only event, id and device_id, and device_id is
        // empty here.
        assertEquals("{event=ADDTOCART, id=7, device_id=}", server.getEvents().get(0).toString());

        File ad = new File(app.getCacheDir(), "ad.png");
        new HttpRequest("GET", shop.replace("/app", "/img/ad1.png"), null).syncSend(new DownloadHttpRequestListener(ad));
        // ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
        // PNG signature.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(ad.toPath()), 0, 4, "ISO-8859-1"));

        BasicUser.saveUserId("u42");
        // Once a user id is saved, addAppInfoParams puts it into the URL as uid.
        assertTrue(new HttpRequest("GET", shop, null).addAppInfoParams().getFullUrl().contains("uid=u42"));

        // With no active network, send fails without connecting. Because send is asynchronous,
        // waitFor pumps the looper until the main-thread callback has run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Probe failure = new Probe();
        new HttpRequest("GET", shop, null).send(failure);
        waitFor("onErrorMainThread", () -> failure.errorOnMain != null);
        assertEquals(HttpRequest.ResponseStatus.CONNECT_NOT_NET, failure.code);
        // The same exception object reaches both the worker-thread and the main-thread callbacks.
        assertTrue(failure.error == failure.errorOnMain);
    }

    @Test
    public void getFullUrlRules() {
        // Values are form-encoded, so a space becomes '+'. A query given as the third constructor
        // argument stays in front, a null value becomes an empty "note=", and no '&' trails.
        assertEquals(APP + "?controller=mall&action=help&source=a+b", new HttpRequest("GET", APP, null)
                .addTextParam("controller", "mall").addTextParam("action", "help").addTextParam("source", "a b").getFullUrl());
        assertEquals(APP + "?controller=mall&action=help&note=", new HttpRequest("GET", APP, "?controller=mall")
                .addTextParam("action", "help").addTextParam("note", null).getFullUrl());
        assertEquals(APP + "?controller=mall&action=help", new HttpRequest("GET", APP, null)
                .addTextParam("controller", "mall").addTextParam("action", "help").getFullUrl());
    }

    @Test
    public void addEncryptionSignsTheSortedParametersAndLocksThem() throws Exception {
        HttpRequest request = new HttpRequest("GET", APP, null).addTextParam("controller", "mall")
                .addTextParam("b", "2").addTextParam("a", "1").addEncryption();
        // The expected key is the MD5 hex of the salt followed by the sorted pairs "a=1&b=2".
        // controller is not part of that input. %032x keeps leading zeros that BigInteger would
        // drop.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("SIGN_SALT_PLACEHOLDERa=1&b=2".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), request.getTextParam("key"));
        // Once signed, the parameters are locked, and adding another one throws.
        assertThrows(RuntimeException.class, () -> request.addTextParam("c", "3"));

        // With no parameters, no key is added and nothing is locked, so a later add still works.
        HttpRequest empty = new HttpRequest("GET", APP, null).addEncryption();
        assertNull(empty.getTextParam("key"));
        empty.addTextParam("c", "3");
    }

    @Test
    public void fileParametersHaveASizeLimitAndNeedPost() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 2 MiB file without writing its contents.
            f.setLength(2 * 1024 * 1024);
        }
        HttpRequest post = new HttpRequest("POST", APP, null).addFileParam("a", big);
        // One 2 MiB file is accepted, but adding a second one of the same size throws.
        assertThrows(OutOfFileMaxSizeException.class, () -> post.addFileParam("b", big));
        HttpRequest get = new HttpRequest("GET", APP, null).addFileParam("a", big);
        // A GET carrying a file parameter throws when sent, before any listener is used, hence the
        // null.
        assertThrows(RuntimeException.class, () -> get.syncSend(null));
    }
}
