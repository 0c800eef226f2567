/*
 * Shows the post-payment result screen, titled with the pay_success string, and trims the activity
 * back stack when it opens. onCreate inflates the layout, finishes every activity tracked in
 * BasicActivity.activityList except IndexActivity and ShopResultActivity instances, and then wires
 * the views. All three buttons share one click listener. The back and continue-shopping buttons
 * close this screen. The check button first opens the order list and then closes this screen, so
 * the order list replaces the result screen.
 */
package io.influx.emall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.emall.R;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;

import java.util.List;

public class ShopResultActivity extends BasicActivity {
    private TextView btCheck, btGoOn;
    private TextView tvTitle;
    private ImageView ivImage;
    private ImageButton ivBtBack;

    private View rootView;

    /**
     * Dispatches on the clicked view's id, so the same listener instance can be attached to the
     * back, check and continue buttons in initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_in_leftmenu: // 返回
                    finish();
                    break;
                case R.id.bt_check_shop_result: // 查看
                    // The order list starts before finish() so that it takes this screen's place
                    // instead of leaving the user on whatever activity is underneath.
                    SwapHandle.startActivity(ShopResultActivity.this, OrderListActivity.class);
                    finish();
                    break;
                case R.id.bt_go_on_shop_result: // 继续购物
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView starts out null on a new instance, so the layout is inflated here without a
        // parent and kept for the findViewById calls in initView.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_shop_result, null);
        }
        setContentView(rootView);

        // Matching is done by class name, so every instance of IndexActivity or ShopResultActivity
        // survives and any other tracked activity is finished, for example product and cart
        // screens opened during checkout. If the list is changed while it is iterated, its
        // iterator may throw.
        for (Activity ac : BasicActivity.activityList) {
            if (!ac.getClass().getName().equals(IndexActivity.class.getName())
                    && !ac.getClass().getName().equals(ShopResultActivity.class.getName())) {
                ac.finish();
            }
        }

        // initView must run after setContentView because it looks views up in rootView.
        initView();
    }

    private void initView() {
        ivBtBack = (ImageButton) rootView.findViewById(R.id.ibtn_in_leftmenu);
        // The shared title bar's left button is reused as a back button by giving it the back icon
        // and making it visible.
        ivBtBack.setImageResource(R.drawable.title_icon_back);
        ivBtBack.setOnClickListener(onClickListener);
        ivBtBack.setVisibility(View.VISIBLE);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_in_centertitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.pay_success);

        ivImage = (ImageView) rootView.findViewById(R.id.iv_image_shop_result);

        btCheck = (TextView) rootView.findViewById(R.id.bt_check_shop_result);
        btCheck.setOnClickListener(onClickListener);
        btGoOn = (TextView) rootView.findViewById(R.id.bt_go_on_shop_result);
        btGoOn.setOnClickListener(onClickListener);
    }

    @Override
    public List<SwapFilter> getIntercept() {
        // Supplies no swap filters to the BasicActivity hook.
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        // Supplies no swap declarations to the BasicActivity hook.
        return null;
    }
}
