/*
 * Launches the in-process shop server and the home screen under Robolectric, waits until the home
 * data has arrived, prints what the screen shows and saves a PNG of it. main runs the one test
 * method through JUnitCore so that the Robolectric runner and native graphics mode provide the
 * Android environment. start owns the server and stops it in finally, so it is shut down even when
 * a wait, cast or write fails. Between sleeps the main looper is pumped, because the app's
 * requests finish on other threads and only post their results to the main thread.
 */
package io.influx.emall;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.emall.activity.IndexActivity;
import io.influx.emall.server.ShopServer;
import io.influx.library.view.autoscollviewpager.AutoScrollViewPager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令（README）：先起商城服务器，再由 Robolectric 按 manifest 起 BasicApplication 和 IndexActivity，
 * 等首页从服务器加载完，打印首页内容并把截图存到 target/home.png。不是测试，mvn test 不跑它。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling start() directly is what makes
        // RobolectricTestRunner and the GraphicsMode annotation apply.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // 应用的线程池（图片加载等）不会自己结束
    }

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start();
        try {
            IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
            ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_index_info)).getRefreshableView();
            AutoScrollViewPager banner = (AutoScrollViewPager) home.findViewById(R.id.vp_index_ad);
            // At most 200 rounds of 50 ms, about 10 s. It stops once the banner has an adapter and
            // the list count is above 1; a count of 1 or less is treated as not loaded yet. A
            // timeout is not an error: printing goes on with whatever has arrived.
            for (int i = 0; i < 200 && (banner.getAdapter() == null || list.getCount() <= 1); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A fixed wait for images, then one more idle so that their results posted to the main
            // thread are applied before drawing.
            Thread.sleep(1000); // 图片
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("title:      " + home.getString(R.string.app_name));
            System.out.println("cart count: " + ((TextView) home.findViewById(R.id.tv_in_rightcart)).getText());
            System.out.println("banner:     " + (banner.getAdapter() == null ? 0 : banner.getAdapter().getCount()) + " ads");
            ListAdapter rows = list.getAdapter();
            // Starts after the header views so only data rows are rendered. Each row holds two
            // product slots, printed through the two id sets.
            for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                print(row, R.id.tv_item_index_name1, R.id.tv_item_index_nowprice1, R.id.tv_item_index_price1);
                print(row, R.id.tv_item_index_name2, R.id.tv_item_index_nowprice2, R.id.tv_item_index_price2);
            }

            View screen = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw
            // produce real pixels in it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            // The relative path resolves against the working directory, and the target directory
            // must already exist or the stream cannot be opened.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/home.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View row, int name, int price, int listPrice) {
        TextView tvName = (TextView) row.findViewById(name);
        // A slot whose name view is absent, not visible or empty prints nothing, so an unused half
        // of a row is skipped.
        if (tvName != null && tvName.getVisibility() == View.VISIBLE && tvName.getText().length() > 0) {
            System.out.println("  " + tvName.getText() + "  " + ((TextView) row.findViewById(price)).getText()
                    + "  (" + ((TextView) row.findViewById(listPrice)).getText() + ")");
        }
    }
}
