/*
 * Checks CrashHandler. An uncaught exception is reported to the shop server with its class,
 * message and stack trace, and leaves no log file behind. With no network, the report is written
 * to the crash log instead and is sent later by sendLog, which removes the file. init replaces the
 * default uncaught-exception handler, so the Before/After pair saves and restores it around each
 * test.
 */
package io.influx.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.influx.emall.ShopTestBase;
import io.influx.library.crash.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashTest extends ShopTestBase {

    /**
     * The file where the handler keeps reports it could not send.
     */
    private final File crashLog = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/crashLog");
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void keepHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** 在另一个线程里抛出未捕获的异常；CrashHandler 处理完要 System.exit，这里拦下 */
    private static void crash(RuntimeException e) throws InterruptedException {
        SecurityManager old = System.getSecurityManager();
        // Allows every permission except exit, so the handler's System.exit throws
        // SecurityException instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Thrown in a new thread so it is uncaught and reaches the default handler. The thread
            // is a daemon, so a handler that hangs cannot keep the JVM alive; join waits at most
            // 20 s.
            Thread thread = new Thread(() -> {
                throw e;
            });
            thread.setDaemon(true);
            thread.start();
            thread.join(20000);
            assertFalse("CrashHandler never finished", thread.isAlive());
        } finally {
            // The old manager comes back in finally, even when the assertion fails.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void uncaughtExceptionIsSentAndNotKept() throws Exception {
        CrashHandler.getInstance().init();
        crash(new IllegalStateException("库存为空"));
        Map<String, String> report = server.getCrashReports().get(0);
        assertEquals("java.lang.IllegalStateException", report.get("issue_name"));
        assertEquals("java.lang.IllegalStateException: 库存为空", report.get("issue_reason"));
        // A stack trace is captured where the exception is constructed, so the test method's frame
        // appears even though the throw happens in crash's thread.
        assertTrue(report.get("message").contains("at io.influx.library.CrashTest.uncaughtExceptionIsSentAndNotKept("));
        assertFalse(crashLog.exists());
    }

    @Test
    public void reportNotTakenStaysUntilSendLog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the handler keeps the report in the log file rather than sending
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        CrashHandler.getInstance().init();
        crash(new IllegalArgumentException("离线"));
        assertTrue(server.getCrashReports().isEmpty());
        assertTrue(new String(Files.readAllBytes(crashLog.toPath()), "UTF-8").contains("java.lang.IllegalArgumentException: 离线"));

        // The earlier NetworkInfo is restored before sendLog, so the stored report can reach the
        // server.
        shadowOf(cm).setActiveNetworkInfo(online);
        CrashHandler.getInstance().sendLog();
        assertEquals("java.lang.IllegalArgumentException", server.getCrashReports().get(0).get("issue_name"));
        assertFalse(crashLog.exists());
    }
}
