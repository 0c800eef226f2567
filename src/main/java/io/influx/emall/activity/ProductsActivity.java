/*
 * Shows one product's detail: a square image, the name, the price with the list price struck
 * through, and an HTML description, all loaded from EmallApi.detailInfo using the ID extra.
 * iProducts stays null until that response parses, and the add-to-cart and buy handlers do nothing
 * before then. Adding to the cart writes through CartDBManager and refreshes the cart-count badge,
 * which onResume also refreshes. Buying posts a one-item cart to EmallApi.checkOut, captures the
 * session cookie, and passes the response, the session id and the product to OrderConfirmActivity.
 */
package io.influx.emall.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.R;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.IndexProducts;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 商品详细页面
 */
public class ProductsActivity extends BasicActivity implements View.OnClickListener {
    private ImageButton ibtnLeftMenu, ibtnRightMenu;
    private TextView tvLeftTitle, tvCenterTitle;
    private LinearLayout llCart;
    private ImageView ivPic;
    private TextView tvName, tvNum, tvPrice, tvListPrice, tvAddCart, tvBuy;
    private WebView webView;
    private Animation mAnimationRight;
    /**
     * Parsed detail response. It is null until detailInfo succeeds, and onClick uses that as its
     * guard.
     */
    private IndexProducts iProducts;
    /**
     * Cookie name=value pair taken from the checkout response's Set-Cookie header and forwarded to
     * the confirm screen.
     */
    private String sessionId;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        initView();
        controller();
    }

    private void controller() {
        ibtnLeftMenu.setOnClickListener(this);
        llCart.setOnClickListener(this);
        tvAddCart.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
    }

    private void initView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_in_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.title_icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);
        tvCenterTitle = (TextView) findViewById(R.id.tv_in_centertitle);
        tvCenterTitle.setVisibility(View.VISIBLE);
        tvCenterTitle.setText(R.string.products_title);

        llCart = (LinearLayout) findViewById(R.id.ll_products_cart);
        tvNum = (TextView) findViewById(R.id.tv_products_num);
        tvAddCart = (TextView) findViewById(R.id.tv_products_addcart);
        tvBuy = (TextView) findViewById(R.id.tv_products_buy);

        // Scale animation played on the cart-count badge when an item is added.
        mAnimationRight = AnimationUtils.loadAnimation(this, R.anim.scale);
        ivPic = (ImageView) findViewById(R.id.iv_products_pic);
        // Width and height both equal the screen width, so the picture is square, for example 1080
        // by 1080 pixels on a 1080-pixel-wide display.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth, screenWidth);
        ivPic.setLayoutParams(params);
        tvName = (TextView) findViewById(R.id.tv_products_name);
        tvPrice = (TextView) findViewById(R.id.tv_products_price1);
        tvListPrice = (TextView) findViewById(R.id.tv_products_price2);
        webView = (WebView) findViewById(R.id.wv_products_info);
        // The intent must carry extras, because getExtras() is used without a check. With a PIC
        // extra the image loads at once from the caller's URL; without one it waits for the detail
        // response.
        if (getIntent().getExtras().getString("PIC") != null) {
            Glide.with(getApplicationContext())
                    .load(getIntent().getExtras().getString("PIC"))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(ivPic);
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The ID extra selects the product. The dialog shown just before stays up until onFinally.
        EmallApi.detailInfo(getIntent().getExtras().getString("ID"), new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("detailInfo", result);
                // Only JSON-looking bodies are parsed; otherwise the views stay empty and
                // onFinally just closes the dialog.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {

                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        iProducts = new IndexProducts(jsonObject);

                        // Fallback image source for callers that passed no PIC extra.
                        if (getIntent().getExtras().getString("PIC") == null) {
                            Glide.with(getApplicationContext())
                                    .load(iProducts.getPic())
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(ivPic);
                        }
                        tvName.setText(iProducts.getName() + "  " + iProducts.getTitle());
                        tvPrice.setText("￥" + iProducts.getPrice());
                        // The span covers the whole string. The leading space and currency sign
                        // add two characters and the trailing space adds one, so a list price of
                        // "99.00" (5 characters) gives an 8-character string spanned from 0 to 8.
                        SpannableString spanString = new SpannableString(" ￥" + iProducts.getList_price() + " ");
                        StrikethroughSpan span = new StrikethroughSpan();
                        spanString.setSpan(span, 0, iProducts.getList_price().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvListPrice.setText(spanString);

                        // The injected style stretches description images to the WebView's width.
                        // The single-column layout and overview mode then fit the content to the
                        // screen.
                        webView.loadData("<style>img{width:100%}</style>" + iProducts.getDetail(), "text/html", "UTF-8");
                        webView.getSettings().setLayoutAlgorithm(
                                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        webView.getSettings().setLoadWithOverviewMode(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Runs after success and after error alike, so the dialog closes after either
                // outcome.
                loadingDialog.dismissLDialog();
            }
        });


    }

    /**
     * TargetApi silences the lint warning for finishAfterTransition, which runs only behind the
     * SDK check below.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_products_cart:
                SwapHandle.startActivity(ProductsActivity.this, CartActivity.class);
                break;
            case R.id.tv_products_addcart:
                if (iProducts == null) {
                    break;  //商品详情还没有加载
                }
                // Plays the scale animation on the badge, stores the product in the cart database,
                // reports the add event with the product id, and then reloads the count so the
                // badge shows the new total.
                tvNum.setAnimation(mAnimationRight);
                tvNum.startAnimation(mAnimationRight);
                CartDBManager.getMy().insertCart(iProducts);

                EmallApi.eventSet(0, iProducts.getId(), null);
                changeGoodsAmount();
                break;
            case R.id.tv_products_buy:
                if (iProducts == null) {
                    break;  //商品详情还没有加载
                }
                // A new dialog replaces the field. requsetCheckOut's callbacks dismiss whichever
                // dialog the field holds when they run.
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();

                requsetCheckOut();
                break;
            case R.id.ibtn_in_leftmenu:
                // finishAfterTransition plays the return transition on API 21 and later; older
                // devices just finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the cart count each time the screen resumes, so a count changed on another screen,
     * such as CartActivity, shows on return. It also runs right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeGoodsAmount();
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    /**
     * Declares the two String parameters this screen reads from its intent, ID and PIC, to the
     * swap framework.
     */
    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
        SwapDeclareBean sdb = new SwapDeclareBean("ID", String.class, true);
        SwapDeclareBean sdb2 = new SwapDeclareBean("PIC", String.class, true);
        list.add(sdb);
        list.add(sdb2);
		return list;
	}

    /**
     * Shows the total from CartDBManager's getCartAmount as text in the badge.
     */
    public void changeGoodsAmount() {
        int amounts = CartDBManager.getMy().getCartAmount();
        tvNum.setText(amounts + "");
    }

    /**
     * Buy-now path: checks out only this product with an amount of 1, and does not add it to the
     * stored cart.
     */
    public void requsetCheckOut() {
        EmallApi.eventSet(1, null, null);
        final List<Map<String, String>> chooseList = new ArrayList<Map<String, String>>();
        Map<String, String> goodsMap = new HashMap<String, String>();
        goodsMap.put("pid", iProducts.getId());
        goodsMap.put("amount", "1");
        chooseList.add(goodsMap);
        // Gson turns the list into a one-element JSON array such as [{"pid":"42","amount":"1"}].
        // Key order follows the HashMap.
        final String strJson = JsonUtils.getGson().toJson(chooseList);
        LogUtils.i("products.requsetCheckOut JSON=" + strJson);
        EmallApi.checkOut(new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                // Sent as the "cart" text parameter of the checkout request.
                httpRequest.addTextParam("cart", strJson);
            }

            @Override
            public void onConnectionSetting(HttpURLConnection connection) {
                super.onConnectionSetting(connection);
            }

            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                super.onSuccess(connection);
                // Keeps only the part before the first semicolon, so "SID=abc; Path=/" becomes
                // "SID=abc". With no header, sessionId keeps its earlier value, which is null on
                // the first checkout.
                String ck = connection.getHeaderField("Set-Cookie");
                // the cookie holds the session id, so only its presence is logged
                LogUtils.i("onSuccess", "ck present = " + !TextUtils.isEmpty(ck));
                if (!TextUtils.isEmpty(ck)) {
                    sessionId = ck.split(";")[0];
                }
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("requsetCheckOut onSuccess result=" + result);
                // A JSON-looking body is passed to OrderConfirmActivity together with the session
                // id and the product; any other body shows a data-error toast. Both branches
                // dismiss the dialog.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    loadingDialog.dismissLDialog();
                    SwapParamBean spb = new SwapParamBean("cartjson", result);
                    SwapParamBean spb2 = new SwapParamBean("sessionId", sessionId);
                    SwapParamBean spb3 = new SwapParamBean("product", iProducts);
                    SwapHandle.startActivity(ProductsActivity.this, OrderConfirmActivity.class, spb, spb2, spb3);
                } else {
                    loadingDialog.dismissLDialog();
                    Toast.makeText(ProductsActivity.this, "数据异常，请重新请求", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // On a network failure, logs the response code, closes the dialog and shows a
                // network-error toast so the user can retry.
                LogUtils.i("requsetCheckOut onError=" + responseCode);
                loadingDialog.dismissLDialog();
                Toast.makeText(ProductsActivity.this, "网络异常，请重新请求", Toast.LENGTH_LONG).show();
            }
        });
    }
}
