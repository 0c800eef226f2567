/*
 * Base activity that tracks every live instance in the shared activityList and reports lifecycle
 * events to AnalyticsUtils. An analytics session starts in onStart and stops in onStop, and each
 * resume logs an event for the concrete subclass. Subclasses must provide the SwapDeclare
 * declarations and filters.
 */
package io.influx.library.basic;

import android.app.Activity;
import android.os.Bundle;

import io.influx.library.flurry.AnalyticsUtils;
import io.influx.library.swap.SwapDeclare;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicActivity extends Activity implements SwapDeclare {

    /**
     * This static list is shared with BasicFragmentActivity, so it holds live activities of both
     * kinds. An activity is in the list from its onCreate until its onDestroy.
     */
    public static final List<Activity> activityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the activity is added before super.onCreate, while BasicFragmentActivity adds after
        // it.
        activityList.add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        super.onDestroy();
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
