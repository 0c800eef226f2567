/*
 * Lists the user's shipping addresses and lets them add or edit one in EditAddressActivity. When
 * opened with a marker extra, it also returns a tapped address to the caller. onCreate reads the
 * extra, initView binds the views and the loading dialog, and initDatas wires the adapter and
 * listeners before the first fetch from AddressManager. addressList is a single list shared by the
 * adapter and both click handlers, and every fetch refills it in place. The add and edit screens
 * are both started with request code 100, and a RESULT_OK for that code triggers a reload.
 */
package io.influx.emall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.emall.R;
import io.influx.emall.adapter.AddressListAdapter;
import io.influx.emall.model.AddressBean;
import io.influx.emall.model.AddressManager;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表Activity
 */
public class AddressListActivity extends BasicActivity {

    private List<AddressBean> addressList;
    private AddressListAdapter adapter;
    private TextView btAdd;
    private View ivEmtry;
    private TextView tvAdd;
    private ListView listView;

    private ImageButton ivBtBack;
    private TextView tvTitle;
    private LoadingDialog loadingDialog;
    private View rootView;

    // 是否从订单确认界面跳转过来的，
    private boolean isJumpFromOrderConfirmActivity = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_address_list,
                    null);
        }
        setContentView(rootView);
        // Only the exact marker string under KEY_ACTIVITY_NAME turns on picking mode; a missing or
        // different value leaves the list for viewing and editing, where row taps do nothing.
        if(getIntent().getStringExtra("KEY_ACTIVITY_NAME")!=null){
            if(TextUtils.equals(getIntent().getStringExtra("KEY_ACTIVITY_NAME"),
                    "jjboom")){
                isJumpFromOrderConfirmActivity=true;
            }
        }

		// initView must run first, because it creates listView and loadingDialog, which initDatas
		// and requsetAddressList use right away.
		initView();
		initDatas();
	}



    private void initDatas() {
        addressList = new ArrayList<AddressBean>();
        adapter = new AddressListAdapter(this, addressList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The size check guards the index lookup. In picking mode a tap sends the chosen
                // bean back under "addressbean" with RESULT_OK.
                if(isJumpFromOrderConfirmActivity && addressList.size()>0){
                    AddressBean inAddressBean = addressList.get(position);

                    Intent callbackIntent = new Intent();
                    callbackIntent.putExtra("addressbean", inAddressBean);
                    setResult(RESULT_OK, callbackIntent);
                    finish();
                    // finish() only schedules the close, so this line still runs and stores the
                    // chosen address through AddressManager.
                    AddressManager.getMy().saveAddress(inAddressBean);
                }

            }
        });
        adapter.setClickListener(new AddressListAdapter.ClickListener() {
            @Override
            public void onClickEdit(int position) {
                LogUtils.i("onClickEdit!");
                AddressBean addressBean = addressList.get(position);

                // The bean travels to the editor under KEY_ADDRESS; the add buttons start the same
                // screen with no params.
                SwapParamBean spb = new SwapParamBean(
                        "KEY_ADDRESS", addressBean);
                SwapHandle.startActivityForResult(AddressListActivity.this,
                        EditAddressActivity.class, 100, spb);
                // In picking mode the list screen closes while the editor opens.
                if(isJumpFromOrderConfirmActivity){
                    finish();
                }
            }
        });
        requsetAddressList();
    }

    private void requsetAddressList(){
        // The dialog stays up until one of the three callbacks below dismisses it.
        loadingDialog.show();
        AddressManager.getMy().requsetAddressList(new AddressManager.OnRequsetAddressListener() {
            @Override
            public void onSuccess(List<AddressBean> list) {
                setEmtryViewShow(false);
                // Clearing and refilling keeps the same list object that the adapter and the
                // position-based listeners index into; assigning a new list would leave them on
                // the old data.
                addressList.clear();
                addressList.addAll(list);
                adapter.refreshAdapter(addressList);
                loadingDialog.dismissLDialog();
            }

            @Override
            public void onError() {
                // An error closes the whole screen after a toast, while onFail below keeps it open
                // and shows the empty view instead.
                loadingDialog.dismissLDialog();
                Toast.makeText(AddressListActivity.this,"数据异常", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail() {
                setEmtryViewShow(true);
                loadingDialog.dismissLDialog();
            }
        });
    }

    private void initView() {
        ivBtBack = (ImageButton) (rootView).findViewById(R.id.ibtn_in_leftmenu);
        ivBtBack.setOnClickListener(onClickListener);
        ivBtBack.setVisibility(View.VISIBLE);
        ivBtBack.setImageResource(R.drawable.title_icon_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_in_centertitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的收货地址");
        listView = (ListView) rootView.findViewById(R.id.lv_address_list);
        btAdd = (TextView) rootView.findViewById(R.id.bt_add_address_lits);
        btAdd.setOnClickListener(onClickListener);
        ivEmtry = rootView.findViewById(R.id.ly_address_list_emtryview);
        tvAdd = (TextView) rootView.findViewById(R.id.tv_emtry_add_address_list);
        tvAdd.setOnClickListener(onClickListener);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Handles back, the bottom add button and the add link on the empty view; both add views open
     * EditAddressActivity with request code 100.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ibtn_in_leftmenu:
                    finish();
                    break;
                case R.id.bt_add_address_lits:
                case R.id.tv_emtry_add_address_list:
                    SwapHandle.startActivityForResult(AddressListActivity.this, EditAddressActivity.class, 100);
                    break;
                default:
                    break;
            }

        }
    };

    // add success
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from both add and edit, so either one reloads the list; any result other
        // than RESULT_OK leaves the list as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            requsetAddressList();
        }
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {

        // Declares the single String extra, KEY_ACTIVITY_NAME, that onCreate reads.
        List<SwapDeclareBean> sbs = new ArrayList<SwapDeclareBean>();

        SwapDeclareBean sb = new SwapDeclareBean("KEY_ACTIVITY_NAME",
                String.class, false);

        sbs.add(sb);
        return sbs;

    }

    /**
     * Shows exactly one of the empty view and the list, so the two never appear together.
     */
    public void setEmtryViewShow(boolean toShow){
        if(toShow){
            ivEmtry.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            ivEmtry.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
