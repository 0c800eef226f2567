/*
 * Maps an alert's gravity and a direction flag to an animation resource. BOTTOM gives a slide in
 * or out, CENTER gives a fade in or out, and any other gravity gives INVALID (-1).
 */
package io.influx.emall.view.alertview;

import android.view.Gravity;

import io.influx.emall.R;

public class AlertAnimateUtil {

    private static final int INVALID = -1;

    /**
     * isInOut true picks the entering animation and false picks the leaving one.
     */
    static int getAnimationResource(int alertGravity, boolean isInOut) {
        int resId = INVALID;

        switch (alertGravity) {
            case Gravity.BOTTOM:
                if (isInOut)
                    resId = R.anim.slide_in_bottom;
                else
                    resId = R.anim.slide_out_bottom;
                break;

            case Gravity.CENTER:
                if (isInOut)
                    resId = R.anim.fade_in_center;
                else
                    resId = R.anim.fade_out_center;
                break;
        }
        return resId;
    }
}
