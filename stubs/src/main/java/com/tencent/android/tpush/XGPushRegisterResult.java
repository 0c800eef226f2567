// Stand-in for the Tencent XG (信鸽) push SDK (not served on Maven Central): result of a registration (no member is read).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
