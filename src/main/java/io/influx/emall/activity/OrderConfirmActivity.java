/*
 * Runs the order checkout screen from a cart JSON string passed in the intent. It lists the
 * products, shows the total, and shows either a saved delivery address or an entry form; it also
 * fetches the payment methods and submits the order. onCreate calls initDatas, then initView, then
 * controller, because initView parses the string that initDatas reads and controller needs the
 * views that initView finds. The parsed cart array, the check value, the sms flag, the session
 * cookie and the chosen address are shared fields used later by the click handlers,
 * onActivityResult and confirm. A 60-second MyCount timer locks both code buttons after each SMS
 * request.
 */
package io.influx.emall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.google.gson.Gson;

import io.influx.emall.R;
import io.influx.emall.adapter.ConfirmListViewAdapter;
import io.influx.emall.adapter.PayMethodListViewAdapter;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.AddressBean;
import io.influx.emall.model.AddressManager;
import io.influx.emall.model.CityModel;
import io.influx.emall.model.IndexProducts;
import io.influx.emall.model.PayMethod;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.ListViewForScroll;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.NavigabarUtils;
import io.influx.library.utils.SoftInputListenUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state lives in fields so the click handlers, the network callbacks and onActivityResult
 * can all reach the same views and parsed values.
 */
public class OrderConfirmActivity extends BasicActivity implements View.OnClickListener {

    private View rootView;
    private ListViewForScroll lvConfirm;
    private ListViewForScroll lvPayMethod;
    private LinearLayout llHasAdd, llEditAdd;
    private EditText etName;
    private EditText etPhone;
    private EditText etZipcode;
    private EditText etDetailAddress;
    private EditText edBeizhu;
    private EditText edBeizhuTop;
    private EditText etCode;
    private EditText etCodeTop;
    private TextView tvGetCode;
    private TextView tvGetCodeTop;
    private LinearLayout llGetCodeTop;
    private RelativeLayout rlSinglePay;
    private TextView tvHasName;
    private TextView tvHasPhone;
    private TextView tvHasAddress;
    private TextView tvPrice;
    private TextView tvBuy;
    private TextView tvLeftTitle;
    private LinearLayout llOtherPay;
    private ImageButton ibtnRightMenu;
    private ImageButton ibtnLeftMenu;
    private TextView tvCenterTitle;
    private ConfirmListViewAdapter mAdapter;

    private PayMethodListViewAdapter pAdapter;
    private List<IndexProducts> mlist;
    private List<PayMethod> pList;
    /**
     * Address built from the entry form and the region picker; only sent when no saved address
     * (ab) exists.
     */
    private AddressBean addressBean;
    /**
     * Saved address, from AddressManager or from the list screen; null means the entry form path
     * is used everywhere below.
     */
    private AddressBean ab;
    private TextView tvAddress;
    private OptionsPopupWindow addressChoosePop;
    private MyCount mc;
    /**
     * Raw JSON from the "cartjson" extra; it stays null when that extra is absent.
     */
    private String strJsonObject = null;
    /**
     * The "cart" array turned back into a string, sent unchanged as the cart argument of confirm.
     */
    private String jsonCart = null;
    /**
     * Same "cart" array kept as JSON, so confirm can delete each purchased pid from the local cart
     * database after success.
     */
    private JSONArray jsonArray;
    /**
     * Value of the "check" key, passed to both the SMS code request and the order request.
     */
    private String strCheck = null;
    /**
     * Becomes "1" only when the server JSON asks for SMS verification, which makes the code input
     * rows visible.
     */
    private String sms = "0";
    /**
     * Starts as "COD" and is overwritten in confirm by the selected payment mode; only "COD" leads
     * on to the result screen.
     */
    private String strPayMethod = "COD";

    /**
     * Sent as the Cookie header on code and order requests; stays "" when no cart extra was given.
     */
    private String sessionId = "";
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        // Inflates only when no view exists yet, so setContentView always gets the single rootView
        // that every findViewById uses.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_orderconfirm, null);
        }
        setContentView(rootView);
        // Read before initView, which picks the saved-address summary or the entry form based on
        // whether this is null.
        ab = AddressManager.getMy().getAddress();
        initDatas();
        initView();
        controller();

        SoftInputListenUtils softInputListenUtils = new SoftInputListenUtils(this, rootView);
        // Shows the text cursor in the remark and code fields only while the soft keyboard is up,
        // and hides it when the keyboard closes.
        softInputListenUtils.listenerSoftInput(new SoftInputListenUtils.OnListener() {
            @Override
            public void onStatus(boolean isShow) {
                edBeizhu.setCursorVisible(isShow);
                edBeizhuTop.setCursorVisible(isShow);
                etCode.setCursorVisible(isShow);
                etCodeTop.setCursorVisible(isShow);
            }
        });

    }

    private void controller() {
        ibtnLeftMenu.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvGetCodeTop.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        llHasAdd.setOnClickListener(this);
        // Keeps a single selection: every method is cleared and then the tapped one is set, so
        // tapping position 2 of 3 leaves only index 2 selected.
        lvPayMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < pList.size(); i++) {
                    pList.get(i).setIsSelect(false);
                }
                pList.get(position).setIsSelect(true);
                pAdapter.refreshList(pList);
            }
        });
    }

    private void initView() {
        /**
         * navigation
         */
        ibtnLeftMenu = (ImageButton) rootView.findViewById(R.id.ibtn_in_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.title_icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);
        tvCenterTitle = (TextView) rootView.findViewById(R.id.tv_in_centertitle);
        tvCenterTitle.setVisibility(View.VISIBLE);
        tvCenterTitle.setText(R.string.confirm_title);

        llGetCodeTop = (LinearLayout) rootView.findViewById(R.id.ll_getcode_top);
        tvGetCodeTop = (TextView) rootView.findViewById(R.id.tv_getcode_top);
        etCodeTop = (EditText) rootView.findViewById(R.id.et_code_top);
        edBeizhuTop = (EditText) rootView.findViewById(R.id.et_beizhu_top);
        /**
         * content
         */
        //地址选中部分
        tvHasName = (TextView) rootView.findViewById(R.id.tv_confirm_name);
        tvHasPhone = (TextView) rootView.findViewById(R.id.tv_confirm_phone);
        tvHasAddress = (TextView) rootView.findViewById(R.id.tv_confirm_address);
        //地址未选中部分
        etName = (EditText) rootView.findViewById(R.id.et_name_edit);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone_edit);
        etCode = (EditText) rootView.findViewById(R.id.et_phone_code_edit);
        etZipcode = (EditText) rootView.findViewById(R.id.et_zipcode_edit);
        edBeizhu = (EditText) rootView.findViewById(R.id.et_beizhu);
        etDetailAddress = (EditText) rootView.findViewById(R.id.et_details_address_edit);
        //地址公共
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address_edit);
        tvGetCode = (TextView) rootView.findViewById(R.id.tv_phone_code_get);
        //价格总计和确认购买
        tvPrice = (TextView) rootView.findViewById(R.id.tv_confirm_price);
        tvBuy = (TextView) rootView.findViewById(R.id.tv_confirm_buy);
        //支付方式（可能为单一的现金支付）
        rlSinglePay = (RelativeLayout) rootView.findViewById(R.id.rl_single_pay);
        llOtherPay = (LinearLayout) rootView.findViewById(R.id.ll_other_pay);
        //显示购买数据
        lvConfirm = (ListViewForScroll) rootView.findViewById(R.id.lv_confirm_info);
        //显示支付方式
        lvPayMethod = (ListViewForScroll) rootView.findViewById(R.id.lv_confirm_paymethod);
        llHasAdd = (LinearLayout) rootView.findViewById(R.id.ll_hasadd_layout);
        llEditAdd = (LinearLayout) rootView.findViewById(R.id.ll_editadd_layout);

        //填充数据
        try {
            // The top-level value is cast to a JSONObject, so the cart string must be a JSON
            // object carrying keys such as "cart", "total", "smsverify" and "check".
            JSONTokener jsonTokener = new JSONTokener(strJsonObject);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            //填充listview拿购物车数据
            mlist = new ArrayList<>();
            if (jsonObject.has("cart")) {
                jsonCart = jsonObject.optJSONArray("cart").toString();
                LogUtils.i("jsonCart", "jsonCart = " + jsonCart);
                jsonArray = jsonObject.optJSONArray("cart");
                // Each cart entry becomes one list row; the price always comes from the server
                // entry, not from the stored product.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    // A "product" extra is a single-product purchase, so that object is shown with
                    // amount fixed to "1"; otherwise the product is looked up in the cart database
                    // by pid, its first match is taken, and the entry's amount is applied.
                    if (getIntent().getSerializableExtra("product")!=null) {
                        IndexProducts indexProducts = (IndexProducts) getIntent().getSerializableExtra("product");
                        indexProducts.setAmount("1");
                        indexProducts.setPrice(json.optString("price"));
                        mlist.add(indexProducts);
                    }else{
                        IndexProducts indexProducts = CartDBManager.getMy().queryCart(json.optString("pid")).get(0);
                        indexProducts.setAmount(json.optString("amount"));
                        indexProducts.setPrice(json.optString("price"));
                        mlist.add(indexProducts);
                    }
                }
                mAdapter = new ConfirmListViewAdapter(this, mlist);
                lvConfirm.setAdapter(mAdapter);
            }

            //总价
            if (jsonObject.has("total")) {
                tvPrice.setText("总计：￥" + jsonObject.optString("total"));
            }
            //是否需要验证码
            if (jsonObject.has("smsverify") && TextUtils.equals(jsonObject.optString("smsverify"), "1")) {
                this.sms = "1";
            }
            //安全码
            if (jsonObject.has("check")) {
                this.strCheck = jsonObject.optString("check");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //判断是否已有收货地址
        if (ab == null) {
            llEditAdd.setVisibility(View.VISIBLE);
            if (TextUtils.equals(sms, "1")) {
                etCode.setVisibility(View.VISIBLE);
                tvGetCode.setVisibility(View.VISIBLE);
            }
        } else {
            llHasAdd.setVisibility(View.VISIBLE);
            if (TextUtils.equals(sms, "1")) {
                llGetCodeTop.setVisibility(View.VISIBLE);
            }
            tvHasName.setText("收货人：" + ab.getName());
            tvHasPhone.setText(ab.getMobile());
            // Formats the summary as province, city and district separated by " , ", then a space
            // and the street address.
            tvHasAddress.setText(ab.getProvince() + " , " + ab.getCity() + " , " + ab.getDistrict() + " " + ab.getAddress());
        }


        //支付方式
        EmallApi.payMethod(new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest request) {
                super.onPrepare(request);
                // Each request starts from a fresh list, so methods from an earlier response are
                // not kept.
                pList = new ArrayList<>();
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("payMethod", result);
                // Only text starting with "{" or "[" is parsed; a response starting with "{" fails
                // the JSONArray parse and falls into the catch, leaving the list empty.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        JSONArray jsonArray = new JSONArray(jsonTokener);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = jsonArray.getJSONObject(i);
                            PayMethod pm = new PayMethod(jb);
                            pList.add(pm);
                        }
                        if (pList.size() > 0) {
                            // A lone "COD" method shows the fixed cash-on-delivery layout instead
                            // of a list; an empty list shows neither layout.
                            if (pList.size() == 1 && TextUtils.equals(pList.get(0).getMode(), "COD")) {
                                rlSinglePay.setVisibility(View.VISIBLE);
                            } else {
                                // The adapter is created once and holds pList, so later selection
                                // changes in controller refresh this same list.
                                if(pAdapter==null) {
                                    pAdapter = new PayMethodListViewAdapter(OrderConfirmActivity.this, pList);
                                    lvPayMethod.setAdapter(pAdapter);
                                }
                                llOtherPay.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address_edit:

                // Closes the keyboard first so the bottom picker is not covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                // The picker indexes are turned into names through CityModel. The text goes into
                // tvAddress, which the buy check reads, and the separate names go into
                // addressBean, not into ab.
                addressChoosePop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String aStrs = CityModel.getMy().getCityTextByNum(options1, option2, options3);
                        tvAddress.setText(aStrs);
                        String strProvince = CityModel.getMy().getProvinceByNum(options1);
                        String strCity = CityModel.getMy().getCityByNum(options1, option2);
                        String strDistrict = CityModel.getMy().getDistrictByNum(options1, option2, options3);
                        LogUtils.i("省市区:" + strProvince + strCity + strDistrict);
                        addressBean.setProvince(strProvince);
                        addressBean.setCity(strCity);
                        addressBean.setDistrict(strDistrict);
                    }
                });
                //弹出选择地址
                int navBarHeight = NavigabarUtils.getNavigationBarHeight(this);
                addressChoosePop.showAtLocation(rootView, Gravity.BOTTOM, 0, navBarHeight);
                break;
            case R.id.ll_hasadd_layout:
                // Opens the address list with request code 946; the chosen address comes back in
                // onActivityResult.
                Class c = AddressListActivity.class;
                SwapParamBean spb = new SwapParamBean("KEY_ACTIVITY_NAME", "jjboom");
                SwapHandle.startActivityForResult(this, c, 946, spb);
                break;
            case R.id.tv_getcode_top:
                // The top button belongs to the saved-address layout, so the code goes to ab's
                // mobile. The 60000 ms timer with 1000 ms ticks starts before the request,
                // whatever its outcome.
                mc = new MyCount(60 * 1000, 1000);
                mc.start();
                EmallApi.getCode(ab.getMobile(), strCheck, new StringHttpRequestListener() {
                    @Override
                    public void onConnectionSetting(HttpURLConnection conn) {
                        super.onConnectionSetting(conn);
                        // The session cookie goes on the request so the server can link the code
                        // to this checkout session.
                        conn.setRequestProperty("Cookie", sessionId);
                    }

                    @Override
                    public void onSuccessMainThread() {
                        super.onSuccessMainThread();
                        LogUtils.i("getCode", "strCheck = " + strCheck + "        getCode=" + result);
                    }
                });
                break;
            case R.id.tv_phone_code_get:
                // The inline button needs a typed phone number; an empty field only shows a toast
                // and starts no timer.
                if (!TextUtils.isEmpty(etPhone.getText().toString())) {
                    mc = new MyCount(60 * 1000, 1000);
                    mc.start();

                    EmallApi.getCode(etPhone.getText().toString(), strCheck, new StringHttpRequestListener() {
                        @Override
                        public void onConnectionSetting(HttpURLConnection conn) {
                            super.onConnectionSetting(conn);
                            conn.setRequestProperty("Cookie", sessionId);
                        }

                        @Override
                        public void onSuccessMainThread() {
                            super.onSuccessMainThread();
                            LogUtils.i("getCode", "strCheck = " + strCheck + "        getCode=" + result);
                        }
                    });

                } else {
                    Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_confirm_buy:
                // Without a saved address all five form fields must be non-empty; otherwise a
                // toast is shown and break leaves the case before any request is sent.
                if (ab == null) {
                    String strName = etName.getText().toString();
                    String strPhone = etPhone.getText().toString();
                    String strZipcode = etZipcode.getText().toString();
                    String strDetailAddress = etDetailAddress.getText().toString();
                    String strAddress = tvAddress.getText().toString();

                    if (!TextUtils.isEmpty(strName) && !TextUtils.isEmpty(strPhone) && !TextUtils.isEmpty(strZipcode) && !TextUtils.isEmpty(strDetailAddress) && !TextUtils.isEmpty(strAddress)) {
                        addressBean.setName(strName);
                        addressBean.setMobile(strPhone);
                        addressBean.setZipcode(strZipcode);
                        addressBean.setAddress(strDetailAddress);
                    } else {
                        Toast.makeText(this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The form address, with the picker's region names, is serialized by Gson and
                    // sent with the inline remark and code fields.
                    Gson gson = new Gson();
                    String strAddressJson = gson.toJson(addressBean);
                    // The dialog is created here for each order and is dismissed in confirm's
                    // onFinally callback.
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    confirm(jsonCart, strAddressJson, edBeizhu.getText().toString(), etCode.getText().toString(), strCheck);
                } else {
                    // The saved-address path reads the top remark and code fields, which are the
                    // ones visible in this layout.
                    Gson gson = new Gson();
                    String strAddressJson = gson.toJson(ab);
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    confirm(jsonCart, strAddressJson, edBeizhuTop.getText().toString(), etCodeTop.getText().toString(), strCheck);
                }
                break;

            case R.id.ibtn_in_leftmenu:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<>();
        // Declares the three extras this screen reads: the cart JSON and session id as strings,
        // and an optional single product.
        SwapDeclareBean sdb = new SwapDeclareBean("cartjson", String.class, false);
        SwapDeclareBean sdb2 = new SwapDeclareBean("sessionId", String.class, false);
        SwapDeclareBean sdb3 = new SwapDeclareBean("product", IndexProducts.class, false);

        list.add(sdb);
        list.add(sdb2);
        list.add(sdb3);
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the address list (code 946) is handled; other results
        // leave ab unchanged.
        if (requestCode == 946 && resultCode == RESULT_OK) {
            AddressBean bean = data.getParcelableExtra("addressbean");
            LogUtils.i("addressbean = " + bean.getAddress());
            // Replacing ab makes later purchases and top code requests use the newly chosen
            // address.
            ab = bean;

            tvHasName.setText("收货人：" + ab.getName());
            tvHasPhone.setText(ab.getMobile());
            tvHasAddress.setText(ab.getProvince() + " , " + ab.getCity() + " , " + ab.getDistrict() + " " + ab.getAddress());

        }
    }

    private void initDatas() {
        // A fresh bean is made on every create, so form data never carries over between screens.
        addressBean = new AddressBean();
        // The session id is read only when the cart extra exists, so sessionId stays "" otherwise.
        if (getIntent().getStringExtra("cartjson") != null) {
            strJsonObject = getIntent().getStringExtra("cartjson");
            sessionId = getIntent().getStringExtra("sessionId");
        }
        //地址列表单独提取
        addressChoosePop = new OptionsPopupWindow(this);
        // The picker gets the province, city and district lists from CityModel, and
        // setSelectOptions(0, 0, 0) opens it on the first entry of each level.
        addressChoosePop.setPicker(CityModel.getMy().getProvinceList(), CityModel.getMy().getCityList(), CityModel.getMy().getDistrictList(), true);
        addressChoosePop.setSelectOptions(0, 0, 0);
    }

    /**
     * Posts the order with the session cookie. A "result" of "1" means success and "0" means a
     * failure whose "msg" is shown as a toast; any other value does nothing visible.
     */
    public void confirm(String cart, String address, String remark, String code, String check) {
        EmallApi.confirm(cart, address, remark, code, check, new StringHttpRequestListener() {
            @Override
            public void onConnectionSetting(HttpURLConnection conn) {
                super.onConnectionSetting(conn);
                conn.setRequestProperty("Cookie", sessionId);
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("confirm", "" + result);
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.has("result") && jsonObject.optString("result").equals("1")) {
                        if (jsonObject.has("oids")) {
                            jsonObject.optString("oids");
                        }
                        // The loop keeps the last selected method; since the item listener allows
                        // one selection, this is the user's choice or stays "COD" when none was
                        // selected.
                        for (int i = 0; i < pList.size(); i++) {
                            if (pList.get(i).isSelect()) {
                                strPayMethod = pList.get(i).getMode();
                            }
                        }
                        // Every pid in the submitted cart array is removed from the local cart
                        // database once the server accepts the order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            CartDBManager.getMy().deleteCart(json.optString("pid"));
                        }
                        // Only cash on delivery opens the shop result screen from here; other
                        // modes remove the cart rows but do not navigate.
                        if (TextUtils.equals(strPayMethod, "COD")) {
                            SwapHandle.startActivity(OrderConfirmActivity.this, ShopResultActivity.class);
                        }
                    } else if (jsonObject.has("result") && jsonObject.optString("result").equals("0")) {
                        Toast.makeText(OrderConfirmActivity.this, "" + jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Closes the loading dialog that onClick opened before this request.
                loadingDialog.dismissLDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its callbacks no longer update the code buttons once the
        // screen is destroyed.
        if (mc != null) {
            mc.cancel();
        }
    }

    /**
     * Drives both code buttons together, whichever one was tapped, so neither can request a new
     * code during the countdown.
     */
    class MyCount extends CountDownTimer {

        /**
         * @param millisInFuture    获取验证码总时间
         * @param countDownInterval 计时间隔
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end both buttons go back to the "get code" text, unselected and clickable
            // again.
            tvGetCode.setText("获取验证码");
            tvGetCode.setSelected(false);
            tvGetCode.setClickable(true);
            tvGetCodeTop.setText("获取验证码");
            tvGetCodeTop.setSelected(false);
            tvGetCodeTop.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setSelected(true);
            tvGetCode.setClickable(false);
            tvGetCode.setText("再次获取(" + millisUntilFinished / 1000 + "秒)");

            tvGetCodeTop.setSelected(true);
            tvGetCodeTop.setClickable(false);
            tvGetCodeTop.setText("再次获取(" + millisUntilFinished / 1000 + "秒)");
        }
    }
}
