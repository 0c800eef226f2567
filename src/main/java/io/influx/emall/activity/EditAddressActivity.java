/*
 * Lets the user fill in or change a delivery address and submit it to the server. onCreate
 * inflates the layout, initView binds the views to one shared click listener, and initDatas fills
 * the fields from an AddressBean passed under "KEY_ADDRESS", or starts from an empty bean, then
 * loads the three-level region picker from CityModel. That single addressBean is shared state: the
 * picker writes province, city and district into it, and the save path copies the text fields into
 * it before validating and posting it. A reply whose "result" is "1" stores the bean through
 * AddressManager, returns RESULT_OK and closes the screen.
 */
package io.influx.emall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;

import io.influx.emall.R;
import io.influx.emall.model.AddressBean;
import io.influx.emall.model.AddressManager;
import io.influx.emall.model.CityModel;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.NavigabarUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditAddressActivity extends BasicActivity {

    private View rootView;
    private ImageButton ivBtBack;
    private TextView tvTitle;
    private EditText etName, etPhone, etZipcode, etDetailAddress;
    private TextView tvAddress;
    private TextView btSave;
    private LoadingDialog loadingDialog;
    private OptionsPopupWindow addressChoosePop;
    /**
     * The one address being edited; the picker callback, the save handler and the request
     * callbacks all read or write this instance.
     */
    private AddressBean addressBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once and kept, because later code looks up views through it and uses its window
        // token and its place as the popup anchor.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_edit_address, null);
        }
        setContentView(rootView);
        // initView must run first: initDatas writes into the EditText fields, which are null until
        // initView looks them up.
        initView();
        initDatas();
    }


    /**
     * 得到编辑的地址
     */
    private void initDatas() {
        // Starts from an empty bean, so a new address gets empty fields and a missing extra cannot
        // leave the field null.
        addressBean = new AddressBean();

        if (getIntent().getParcelableExtra("KEY_ADDRESS") != null){
            addressBean = getIntent().getParcelableExtra("KEY_ADDRESS");
        }

        if (addressBean != null) {
            etName.setText(addressBean.getName());
            etPhone.setText(addressBean.getMobile());
            etDetailAddress.setText(addressBean.getAddress());
            etZipcode.setText(addressBean.getZipcode());
            // The region label is filled only when the detail address is non-empty. The three
            // parts are joined with no separator, so "A", "B", "C" shows as "ABC".
            if (!TextUtils.isEmpty(addressBean.getAddress())){
                tvAddress.setText(addressBean.getProvince() + addressBean.getCity() + addressBean.getDistrict());
            }
        }
        addressChoosePop = new OptionsPopupWindow(this);
        // The picker gets all three region lists together, so the indexes it reports later match
        // CityModel's lookups by number.
        addressChoosePop.setPicker(CityModel.getMy().getProvinceList(),
                CityModel.getMy().getCityList(), CityModel.getMy().getDistrictList(), true);

        // The picker opens at the first entry of every level, whatever region the edited address
        // already has.
        addressChoosePop.setSelectOptions(0, 0, 0);
    }

    private void initView(){
        ivBtBack = (ImageButton) rootView.findViewById(R.id.ibtn_in_leftmenu);
        ivBtBack.setOnClickListener(onClickListener);
        ivBtBack.setVisibility(View.VISIBLE);
        ivBtBack.setImageResource(R.drawable.title_icon_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_in_centertitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("编辑地址");

        etName = (EditText) rootView.findViewById(R.id.et_name_edit);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone_edit);
        etZipcode = (EditText) rootView.findViewById(R.id.et_zipcode_edit);
        etDetailAddress = (EditText) rootView.findViewById(R.id.et_details_address_edit);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address_edit);
        tvAddress.setOnClickListener(onClickListener);
        btSave = (TextView) rootView.findViewById(R.id.bt_save_edit);
        btSave.setOnClickListener(onClickListener);
        loadingDialog = new LoadingDialog(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ibtn_in_leftmenu:
                    EditAddressActivity.this.finish();
                    break;
                //弹出地址三级联动popup，选择完数据之后显示在tvAddress上面
                case R.id.tv_address_edit:
                    //先隐藏输入键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The region popup is anchored at the bottom of the window, and the open soft
                    // keyboard would otherwise sit over it.
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    //三级联动控件选择后的监听
                    addressChoosePop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // The label shows CityModel's combined text, while the three parts are
                            // stored separately so they can be sent as separate request
                            // parameters.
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

                    // Offsetting by the navigation bar height raises the popup above the system
                    // bar. With a 0 height it sits flush at the bottom.
                    int navBarHeight = NavigabarUtils.getNavigationBarHeight(EditAddressActivity.this);
                    addressChoosePop.showAtLocation(rootView, Gravity.BOTTOM, 0, navBarHeight);
                    break;

                //点击保存按钮，向后台发送新增/修改地址命令
                case R.id.bt_save_edit:
                    String name = etName.getText().toString();
                    String phone = etPhone.getText().toString();
                    String detailsAddress = etDetailAddress.getText().toString();
                    String zipcode = etZipcode.getText().toString();

                    // The text fields are copied into the bean before validation, so the checks
                    // and the request both read the bean and never the views.
                    addressBean.setName(name);
                    addressBean.setMobile(phone);
                    addressBean.setAddress(detailsAddress);
                    addressBean.setZipcode(zipcode);

                    // The checks run in the order name, mobile, province, detail address, and only
                    // the first failure shows a message; nothing is sent then. The zipcode is
                    // never required. Province can only come from the picker or from the bean that
                    // was passed in.
                    if (TextUtils.isEmpty(addressBean.getName())){
                        Toast.makeText(EditAddressActivity.this, "请填写收件人姓名", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(addressBean.getMobile())){
                        Toast.makeText(EditAddressActivity.this, "请填写收件人手机号码", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(addressBean.getProvince())){
                        Toast.makeText(EditAddressActivity.this, "请选择所在地", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(addressBean.getAddress())){
                        Toast.makeText(EditAddressActivity.this, "请填写收件人详细地址", Toast.LENGTH_LONG).show();
                    } else {
                        // The dialog stays up until the error callback or the end of the success
                        // callback dismisses it.
                        loadingDialog.show();
                        EmallApi.saveAddress(new StringHttpRequestListener() {
                            @Override
                            public void onPrepare(HttpRequest httpRequest) {
                                super.onPrepare(httpRequest);

                                // Each parameter is added only when it is non-empty, so a new
                                // address without an id sends no "id", and an empty zipcode is
                                // left out.
                                if (!TextUtils.isEmpty(addressBean.getId())){
                                    httpRequest.addTextParam("id", addressBean.getId());
                                }
                                if (!TextUtils.isEmpty(addressBean.getName())) {
                                    httpRequest.addTextParam("name", addressBean.getName());
                                }
                                if (!TextUtils.isEmpty(addressBean.getMobile())){
                                    httpRequest.addTextParam("mobile", addressBean.getMobile());
                                }
                                if (!TextUtils.isEmpty(addressBean.getZipcode())){
                                    httpRequest.addTextParam("zipcode", addressBean.getZipcode());
                                }
                                if (!TextUtils.isEmpty(addressBean.getProvince())){
                                    httpRequest.addTextParam("province", addressBean.getProvince());
                                }
                                if (!TextUtils.isEmpty(addressBean.getCity())){
                                    httpRequest.addTextParam("city", addressBean.getCity());
                                }
                                if (!TextUtils.isEmpty(addressBean.getDistrict())){
                                    httpRequest.addTextParam("district", addressBean.getDistrict());
                                }
                                if (!TextUtils.isEmpty(addressBean.getAddress())){
                                    httpRequest.addTextParam("address", addressBean.getAddress());
                                }
                            }

                            @Override
                            public void onErrorMainThread(Exception e) {
                                super.onErrorMainThread(e);
                                loadingDialog.dismissLDialog();
                                Toast.makeText(EditAddressActivity.this, "网络异常，请重新请求", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccessMainThread() {
                                super.onSuccessMainThread();
                                // result is the response body as a string, available once the
                                // request has succeeded.
                                LogUtils.i("EmallApi.saveAddress result=" + result);
                                try {
                                    JSONTokener jsonTokener = new JSONTokener(result);
                                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                    // optString gives "" when a key is missing, so a reply without
                                    // "result" falls into the failure branch, and a reply without
                                    // "msg" shows an empty toast.
                                    String re = jsonObject.optString("result");
                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(EditAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                                    // Only the exact string "1" counts as success. The bean,
                                    // including the picker's region parts, is then stored locally
                                    // before the caller is told RESULT_OK.
                                    if (TextUtils.equals(re, "1")){

                                        AddressManager.getMy().saveAddress(addressBean);
                                        setResult(Activity.RESULT_OK);
                                        finish();

                                    } else {
                                        Toast.makeText(EditAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This runs after a JSONException as well, because the catch block
                                // does not return, so a malformed reply still dismisses the
                                // dialog.
                                loadingDialog.dismissLDialog();
                            }
                        });
                    }
                    break;
            }

        }
    };


    @Override
    public List<SwapFilter> getIntercept() {
        // This screen declares no interceptors.
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {

        // Declares that this screen takes an AddressBean under "KEY_ADDRESS", the same key that
        // initDatas reads from the intent.
        List<SwapDeclareBean> list = new ArrayList<>();
        SwapDeclareBean sdb = new SwapDeclareBean("KEY_ADDRESS", AddressBean.class, false);
        list.add(sdb);
        return list;
    }
}
