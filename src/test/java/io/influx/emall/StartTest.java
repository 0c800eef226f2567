package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import io.influx.emall.activity.IndexActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ShopTestBase {

    @Test
    public void appStartsAsItsManifestSays() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BasicApplication);
        assertSame(RuntimeEnvironment.getApplication(), BasicApplication.getInstance());
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("io.influx.emall", BasicAppInfo.getInstance().getAppPackageName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_in_lefttitle).getVisibility());
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_in_rightcart)).getText().toString());
    }
}
