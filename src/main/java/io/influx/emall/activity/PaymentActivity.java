/*
 * Lays out a payment-method screen. The layout is inflated into rootView, and every view is looked
 * up through it. One shared click listener is attached to the back button, the three choice labels
 * and the pay button. The listener acts on the clicked view's id, and the back button's id
 * finishes the activity.
 */
package io.influx.emall.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.influx.emall.R;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.List;

/*
 * 支付方式
 */
public class PaymentActivity extends BasicActivity {
    private View rootView;
    private ImageButton ivBtBack;
    private TextView tvTitle, tvAlipayChoose, tvWeixinChoose, tvGoodsUpChoose, tvTotal, tvDiscount;
    /**
     * Shared by every clickable view set up in initView. Dispatch is by view id, so a new action
     * needs its own case here for that id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibtn_in_leftmenu:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };
    private View lyAlipay, lyWeixin, lyGoodsUp;
    private Button btPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is null on a fresh instance, so the layout is inflated with no parent and then
        // set as the content view. initView looks up every view through rootView and depends on it
        // being set first.
        if (null == rootView) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_payment, null);
        }
        setContentView(rootView);
        initView();
    }

    private void initView() {
        ivBtBack = (ImageButton) rootView.findViewById(R.id.ibtn_in_leftmenu);
        ivBtBack.setOnClickListener(onClickListener);
        ivBtBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_in_centertitle);
        // The title is made visible, but no text is set for it here.
        tvTitle.setVisibility(View.VISIBLE);

        lyAlipay = rootView.findViewById(R.id.ly_alipay_payment);
        lyWeixin = rootView.findViewById(R.id.ly_weixin_payment);
        lyGoodsUp = rootView.findViewById(R.id.ly_goodsup_payment);
        tvAlipayChoose = (TextView) rootView.findViewById(R.id.tv_alipay_select_payment);
        tvAlipayChoose.setOnClickListener(onClickListener);
        tvWeixinChoose = (TextView) rootView.findViewById(R.id.tv_weixin_select_payment);
        tvWeixinChoose.setOnClickListener(onClickListener);
        tvGoodsUpChoose = (TextView) rootView.findViewById(R.id.tv_goodsup_select_payment);
        tvGoodsUpChoose.setOnClickListener(onClickListener);

        tvTotal = (TextView) rootView.findViewById(R.id.tv_total_payment);
        tvDiscount = (TextView) rootView.findViewById(R.id.tv_discount_payment);
        btPay = (Button) rootView.findViewById(R.id.bt_pay_payment);
        btPay.setOnClickListener(onClickListener);
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }
}
