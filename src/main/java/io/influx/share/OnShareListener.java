/*
 * Declares completion, error and cancellation callbacks, each given the platform and an int code.
 */
package io.influx.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface OnShareListener {

    void  onComplete(Platform platform,int i, HashMap<String,Object> hashMap);

    void  onError(Platform platform,int i,Throwable throwable);

    void  onCancel(Platform platform,int i);
}
