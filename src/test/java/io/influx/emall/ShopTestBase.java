package io.influx.emall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.manager.RequestManagerRetriever;

import io.influx.emall.server.ShopServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests' common base: the shop server in-process, fresh app (and Glide) singletons for each test
 * (Robolectric makes a new Application per test but keeps the classes' statics), and waiting
 * for the app's background requests to come back to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /** The app's and the stand-ins' static singletons, emptied before each test. */
    private static final String[][] SINGLETONS = {
            {"io.influx.library.basic.BasicAppInfo", "instance"},
            {"io.influx.library.basic.BasicAppConfig", "instance"},
            {"io.influx.library.flurry.AnalyticsUtils", "instance"},
            {"io.influx.library.crash.CrashHandler", "instance"},
            {"io.influx.library.xinge.XingePushManager", "instance"},
            {"io.influx.library.view.headsup.HeadsUpManager", "instance"},
            {"io.influx.emall.db.CartDBManager", "my"},
            {"io.influx.emall.model.AddressManager", "my"},
            {"io.influx.emall.model.CityModel", "my"},
            {"io.influx.library.initial.Initial", "commonData"},
            {"io.influx.library.initial.OnlineParameters", "cacheData"},
            {"io.influx.library.xinge.XingeParameters", "cacheData"},
            {"com.tencent.android.tpush.XGPushConfig", "token"},
            {"io.influx.library.basic.BasicUser", "USER_ID"},
            {"com.bumptech.glide.Glide", "glide"},
    };

    protected ShopServer server;

    /**
     * The order matters here. Singletons are cleared before the server starts, so nothing built in
     * an earlier test's Application survives into this one.
     */
    @Before
    public void startServer() throws Exception {
        for (String[] singleton : SINGLETONS) {
            // Classes and fields are looked up by name. If one is renamed, every test fails here
            // with an exception instead of keeping stale state.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // Passing null as the target works only because these fields are static.
            field.set(null, null);
        }
        // Glide's retriever is itself static and keeps an application-level manager from its first
        // use, so that manager is dropped along with the Glide instance.
        Field glideManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        glideManager.setAccessible(true);
        glideManager.set(RequestManagerRetriever.get(), null);
        // The activity list is static too and would otherwise still hold activities from earlier
        // tests.
        io.influx.library.basic.BasicActivity.activityList.clear();
        // Set before the server starts, so every test begins with SMS verification off.
        ShopServer.setSmsVerify(false);
        server = ShopServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // At most 200 rounds of 25 ms, about 5 seconds, before the final check fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle, so work posted by the last finished request also runs before the
        // assertion.
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This consumes the recorded intent, so two calls in a row see two different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        // Building from the started intent gives the new activity the extras the app put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
