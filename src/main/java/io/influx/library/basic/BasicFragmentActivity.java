/*
 * Fragment-based version of BasicActivity with the same bookkeeping: it registers in the shared
 * BasicActivity.activityList while alive and reports start, stop and resume to AnalyticsUtils.
 * Subclasses must provide the SwapDeclare declarations and filters.
 */
package io.influx.library.basic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import io.influx.library.flurry.AnalyticsUtils;
import io.influx.library.swap.SwapDeclare;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.List;

public abstract class BasicFragmentActivity extends FragmentActivity implements SwapDeclare {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, while BasicActivity adds before it. Removal also happens
        // after super.onDestroy.
        BasicActivity.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BasicActivity.activityList.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //flurry
        AnalyticsUtils.getInstance().addEvent(getClass());
    }

    //flurry
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtils.getInstance().StartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.getInstance().StopSession(this);
    }

    @Override
    public abstract List<SwapDeclareBean> getDeclares();

    @Override
    public abstract List<SwapFilter> getIntercept();
}
