/*
 * Routes a URL to the right screen and provides static launch helpers that build intents from
 * declared parameters. As an activity, it takes the intent's data URL, or the URL inside a
 * browser_param extra, and openUrl dispatches it. App-scheme links carry a JSON fragment after '#'
 * that names a whitelisted activity and its parameters, or a toast; http links are first checked
 * with the server for a redirect; anything else opens in BrowserActivity. Every launch helper goes
 * through commonStart, which asks the target's SwapDeclare for filters and declared parameters,
 * turns them into extras, and then lets start choose the launch call that fits the starter.
 */
package io.influx.library.swap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import io.influx.library.R;
import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.CheckJumpHttpRequestListener;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwapHandle extends BasicActivity {

    /**
     * Keys of the four-entry map returned by parseAppUrl.
     */
    public static final String CLASS_NAME = "class_name";
    public static final String TAGET_CLASS = "taget_class";
    public static final String TAGET_PARAMS_ARRAY = "taget_params_array";
    public static final String MAP_PARAMS = "map_params";
    /**
     * A class name meaning "show a toast" instead of opening an activity; its duration and text
     * come from the link's params.
     */
    public static final String TOAST_CLASS_NAME = "toast_class";
    public static final String TOAST_CLASS_DURATION = "duration";
    public static final String TOAST_CLASS_TEXT = "text";
    /**
     * Starts with no URL and is replaced by an incoming browser_param, so the rest of that
     * BrowserParams is forwarded along with the new URL.
     */
    private BrowserParams bParams = new BrowserParams(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_swap_handle);

        // A data URL takes precedence over the browser_param extra; both are routed with handle
        // set to true, so an http link gets its redirect check.
        String url = getIntent().getDataString();
        if (url != null && !url.trim().equals("")) {
            openUrl(url, true);
        } else {
            if (getIntent().getExtras().getSerializable("browser_param") != null) {
                bParams = (BrowserParams) getIntent().getExtras().getSerializable("browser_param");
                openUrl(bParams.getUrl(), true);
            }
        }
    }

    /**
     * @param url
     * @param handle 因为检查URL，只检查一次就行，不要重复检查
     */
    @SuppressLint("ShowToast")
    public void openUrl(String url, boolean handle) {
        if (url == null) {
            Toast.makeText(BasicApplication.getInstance(), "找不到指定页面", Toast.LENGTH_LONG).show();
        } else if (url.startsWith(BasicAppInfo.getInstance().getAppUrlScheme())) {
            Map<String, Object> map = parseAppUrl(url);
            // parseAppUrl returns either null or a map with exactly four entries, so this size
            // check only rules out null; a rejected app link falls through to the browser.
            if (map != null && map.size() == 4) {

                String class_name = (String) map.get(SwapHandle.CLASS_NAME);
                Map<String, Object> map_params = (Map<String, Object>) map.get(SwapHandle.MAP_PARAMS);
                Class targetClass = (Class) map.get(SwapHandle.TAGET_CLASS);
                SwapParamBean[] targetParamsArray = (SwapParamBean[]) map.get(SwapHandle.TAGET_PARAMS_ARRAY);

                if (class_name.equals(SwapHandle.TOAST_CLASS_NAME) && map_params != null && map_params.get(SwapHandle.TOAST_CLASS_TEXT) != null) {
                    // The text comes from the raw params map, so it is shown without the URL
                    // decoding that parseAppUrl applies to the parameter array.
                    String text = map_params.get(SwapHandle.TOAST_CLASS_TEXT).toString();
                    // Duration must be Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). Gson gives
                    // numbers as Doubles, so 1.0 becomes 1, and a missing duration makes intValue
                    // throw, which leaves the default 0.
                    int duration = 0;
                    try {
                        duration = ((Number) map_params.get(SwapHandle.TOAST_CLASS_DURATION)).intValue();
                        if (duration != 1 && duration != 0) {
                            duration = 0;
                        }
                    } catch (Exception e) {
                    }
                    Toast.makeText(BasicApplication.getInstance(), text, duration).show();
                    finish();
                    return;
                }

                Class mainActClass = BasicAppInfo.getInstance().getMainActivityClass();
                // Opening the main activity first finishes each activity in activityList. The
                // application context is the starter here, so start adds FLAG_ACTIVITY_NEW_TASK.
                if (class_name.equals(mainActClass.getName())) { //跳转到主页
                    for (Activity ac : activityList) {
                        ac.finish();
                    }
                    startActivity(BasicApplication.getInstance(), targetClass, targetParamsArray);
                } else {
                    // Without parameters the launch uses the overload with no varargs; commonStart
                    // still throws if the target declares a required key.
                    if (targetParamsArray != null) {
                        startActivity(BasicApplication.getInstance(), targetClass, targetParamsArray);
                    } else {
                        startActivity(BasicApplication.getInstance(), targetClass);
                    }
                }
            } else {
                startDefaultWebView(url);
            }
        } else {
            // Only plain http links are checked; https and other schemes go straight to the
            // browser. handle is false on re-entry, so a link is not checked twice.
            if (url.startsWith("http://") && handle) {   //检查URL映射
                final String tempUrl = url;
                HttpRequest hr = new HttpRequest("GET", tempUrl, null);
                hr.send(new CheckJumpHttpRequestListener() {
                    @Override
                    public void onPrepare(HttpRequest httpRequest) {
                        super.onPrepare(httpRequest);
                        // addAppInfoParams and addEncryption are applied in onPrepare, on the
                        // check request itself.
                        httpRequest.addAppInfoParams().addEncryption();
                    }

                    @Override
                    public void onSuccessMainThread() {
                        super.onSuccessMainThread();
                        // A mapped link is routed again with handle true, so it may be an
                        // app-scheme link or another http link that gets checked in turn; an
                        // unmapped link opens in the browser.
                        if (jump) {
                            openUrl(jumpToUrl, true);
                        } else {
                            openUrl(originalUrl, false);
                        }
                    }

                    @Override
                    public void onErrorMainThread(Exception e) {
                        super.onErrorMainThread(e);
                        // On failure the link still opens, unchecked, in the browser.
                        openUrl(tempUrl, false);
                    }
                });
                // Returns without finishing, because the activity must stay alive until a callback
                // calls openUrl again, and that call finishes it.
                return;
            } else {
                startDefaultWebView(url);
            }
        }
        // Synchronous paths close this routing activity here once the target is started or the
        // not-found toast is shown.
        finish();
    }

    private void startDefaultWebView(String url) {
        // This activity is the starter, so start launches BrowserActivity directly without adding
        // a new-task flag.
        bParams.setUrl(url);

        Class<BrowserActivity> c = BrowserActivity.class;
        SwapParamBean spb = new SwapParamBean("browser_param", bParams);
        startActivity(this, c, spb);
    }

    @Override
    public List<SwapFilter> getIntercept() {
        // No launch filters for this activity.
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        // Launching this activity through commonStart requires a non-null browser_param, otherwise
        // commonStart throws.
        List<SwapDeclareBean> list = new ArrayList<>();
        list.add(new SwapDeclareBean("browser_param", BrowserParams.class, true));
        return list;
    }

    public static Map<String, Object> parseAppUrl(String url) {
        try {
            if (url == null || url.equals("")) {
                return null;
            }
            // Exactly one '#' is accepted. split drops a trailing empty part, so "x#" yields one
            // piece and returns null, as does any link with two '#', including one inside the
            // JSON.
            String contents[] = url.split("#");
            if (contents == null || contents.length != 2) {
                return null;
            }
            Map<String, Object> map = JsonUtils.getGson().fromJson(contents[1], Map.class);
            if (map == null || map.get("class") == null) {
                return null;
            }
            String class_name = map.get("class").toString();
            // Only the toast pseudo-class or a class listed in getUrlActivities may be opened from
            // a link.
            if (!class_name.equals(SwapHandle.TOAST_CLASS_NAME) && !BasicAppInfo.getInstance().getUrlActivities().contains(class_name)) {
                return null;    //只打开配置中允许链接打开的Activity
            }
            Class clazz = OtherUtils.getClassByName(class_name);
            Map<String, Object> params_map = null;
            SwapParamBean[] targetParamsArray = null;
            // Maps and lists are re-serialized to JSON, URL-decoded and flagged for parsing at
            // launch; strings are URL-decoded; numbers and booleans pass as parsed. For
            // {"id":5,"title":"a%20b","tags":["x"]} this yields id=5.0, title="a b" and
            // tags="["x"]" flagged as JSON.
            if (map.get("params") != null && map.get("params") instanceof Map) {
                params_map = (Map) map.get("params");
                targetParamsArray = new SwapParamBean[params_map.size()];
                int i = 0;
                for (Map.Entry<String, Object> en : params_map.entrySet()) {
                    SwapParamBean spb;
                    if (en.getValue() instanceof Map || en.getValue() instanceof List) {
                        spb = new SwapParamBean(en.getKey(), URLDecoder.decode(JsonUtils.getGson().toJson(en.getValue()), "UTF-8"), true);
                    } else {
                        if (en.getValue() instanceof String) {
                            spb = new SwapParamBean(en.getKey(), URLDecoder.decode(en.getValue().toString(), "UTF-8"));
                        } else {
                            spb = new SwapParamBean(en.getKey(), en.getValue());
                        }
                    }
                    targetParamsArray[i++] = spb;
                }
            }
            // All four keys are always present, null values included, which openUrl's size check
            // relies on.
            Map<String, Object> ret = new HashMap<>();
            ret.put(SwapHandle.CLASS_NAME, class_name);
            ret.put(SwapHandle.TAGET_CLASS, clazz);
            ret.put(SwapHandle.TAGET_PARAMS_ARRAY, targetParamsArray);
            ret.put(SwapHandle.MAP_PARAMS, params_map);

            // The toast is returned without the intent check.
            if (class_name.equals(SwapHandle.TOAST_CLASS_NAME)) {
                return ret;
            }

            // Other classes are returned only when OtherUtils.isIntentAvailable accepts an intent
            // for them; any exception above, such as bad JSON or an unknown class, ends in the
            // null below.
            Intent intent = new Intent(BasicApplication.getInstance(), clazz);
            if (!class_name.equals(SwapHandle.TOAST_CLASS_NAME) && OtherUtils.isIntentAvailable(intent)) {
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Plain launches pass -1, so start never takes the for-result path.
     */
    public static void startActivity(Context starter, Class<?> target, SwapParamBean... paramsArray) {
        commonStart(starter, target, -1, paramsArray);
    }

    public static void startActivity(Fragment starter, Class target, SwapParamBean... paramsArray) {
        commonStart(starter, target, -1, paramsArray);
    }

    public static void startActivity(android.app.Fragment starter, Class<?> target, SwapParamBean... paramsArray) {
        commonStart(starter, target, -1, paramsArray);
    }

    /**
     * requestCode must be above 0; a value of 0 or less falls back to a plain launch in start.
     */
    public static void startActivityForResult(Activity starter, Class<?> target, int requestCode, SwapParamBean... paramsArray) {
        commonStart(starter, target, requestCode, paramsArray);
    }

    public static void startActivityForResult(Fragment starter, Class target, int requestCode, SwapParamBean... paramsArray) {
        commonStart(starter, target, requestCode, paramsArray);
    }

    public static void startActivityForResult(android.app.Fragment starter, Class<?> target, int requestCode, SwapParamBean... paramsArray) {
        commonStart(starter, target, requestCode, paramsArray);
    }

    /**
     * A fragment contributes its hosting activity as the context for the intent, while the
     * original starter is kept for the launch call.
     */
    private static void commonStart(Object starter, Class<?> target, int requestCode, SwapParamBean... paramsArray) {
        Context mContext;
        if(starter instanceof Fragment) {
            mContext = ((Fragment) starter).getActivity();
        } else if(starter instanceof android.app.Fragment) {
            mContext = ((android.app.Fragment) starter).getActivity();
        } else if(starter instanceof Context) {
            mContext = (Context) starter;
        } else {
            throw new RuntimeException("必须传入一个Context(Activity) 或 Fragment 作为starter");
        }

        // Parameters are indexed by key; with duplicate keys the later one wins.
        Map<String, SwapParamBean> params = new HashMap<>();
        if (paramsArray != null && paramsArray.length > 0) {
            for (SwapParamBean spb : paramsArray) {
                params.put(spb.getKey(), spb);
            }
        }
        Object obj = null;
        try {
            // The target is instantiated only to read its declarations, so it needs a usable
            // no-arg constructor. If instantiation fails, the else branch launches it with no
            // extras.
            obj = target.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (obj != null && obj instanceof SwapDeclare) {
            SwapDeclare sd = (SwapDeclare) obj;
            //该目标Activity拦截
            if (sd.getIntercept() != null && sd.getIntercept().size() > 0) {
                for (SwapFilter sf : sd.getIntercept()) {
                    if (!sf.doFilter(mContext, starter, target, requestCode, paramsArray)) return;
                }
            }
            Intent intent = new Intent(mContext, target);
            if (sd.getDeclares() != null && sd.getDeclares().size() > 0) {
                // Only declared keys reach the intent, and undeclared parameters are dropped. A
                // required key with no bean or a null value throws, while an optional one is
                // skipped.
                for (SwapDeclareBean sdb : sd.getDeclares()) {
                    if (sdb.isRequired() && (params.get(sdb.getKey()) == null || params.get(sdb.getKey()).getValue() == null)) {
                        throw new RuntimeException("缺少必要参数");
                    }

                    if (params.get(sdb.getKey()) == null || params.get(sdb.getKey()).getValue() == null) {
                        continue;//非必须参数, 缺少已经停止
                    }

                    //参数拦截
                    if (params.get(sdb.getKey()) != null && sdb.getIntercepts() != null && sdb.getIntercepts().size() > 0) {
                        for (SwapFilter sf : sdb.getIntercepts()) {
                            if (!sf.doFilter(mContext, starter, target, requestCode, paramsArray)) return;
                        }
                    }
                    SwapParamBean paramValue = params.get(sdb.getKey());
                    Object objValue = paramValue.getValue();
                    // JSON-flagged values must be Strings; Gson parses them into the declared
                    // class, so "{"id":3}" becomes an instance of whatever getValueClass returns.
                    if (paramValue.isValueIsJson()) {
                        objValue = JsonUtils.getGson().fromJson((String) paramValue.getValue(), sdb.getValueClass());
                    }
                    putValue(intent, sdb.getValueClass(), sdb.getKey(), objValue);
                }
            }
            start(starter, intent, requestCode);
        } else {
            if(target != null) {
                // A target without declarations gets a bare intent, so any parameters passed are
                // not attached.
                start(starter, new Intent(mContext, target), requestCode);
            }
        }
    }

    private static void start(Object starter, Intent intent, int requestCode) {
        // For-result launches need a Fragment or an Activity; a plain Context throws.
        if (requestCode > 0) {
            if(starter instanceof Fragment) {
                ((Fragment) starter).startActivityForResult(intent, requestCode);
            } else if(starter instanceof android.app.Fragment) {
                ((android.app.Fragment) starter).startActivityForResult(intent, requestCode);
            } else if(starter instanceof Activity) {
                ((Activity) starter).startActivityForResult(intent, requestCode);
            } else {
                throw new RuntimeException("startActivityForResult 必须传入一个Activity 或 Fragment 作为starter");
            }
        } else {
            // Activity is tested before Context because every Activity is a Context. Only a
            // non-activity context, such as the application, gets FLAG_ACTIVITY_NEW_TASK, which
            // Android requires when an activity is started from outside an activity.
            if(starter instanceof Fragment) {
                ((Fragment) starter).startActivity(intent);
            } else if(starter instanceof android.app.Fragment) {
                ((android.app.Fragment) starter).startActivity(intent);
            } else if(starter instanceof Activity) {
                ((Activity) starter).startActivity(intent);
            } else if(starter instanceof Context) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context)starter).startActivity(intent);
            } else {
                throw new RuntimeException("必须传入一个Context(Activity) 或 Fragment 作为starter");
            }
        }
    }

    private static void putValue(Intent intent, Class<?> valueClass, String key, Object value) {
        // Primitive and boxed types are matched before Serializable, so they go in as typed
        // extras. Numbers go through Number, so Gson's 5.0 for an int declaration is stored as 5.
        if (valueClass == long.class || valueClass == Long.class) {
            intent.putExtra(key, ((Number) value).longValue());
        } else if (valueClass == int.class || valueClass == Integer.class) {
            intent.putExtra(key, ((Number) value).intValue());
        } else if (valueClass == short.class || valueClass == Short.class) {
            intent.putExtra(key, ((Number) value).shortValue());
        } else if (valueClass == double.class || valueClass == Double.class) {
            intent.putExtra(key, ((Number) value).doubleValue());
        } else if (valueClass == float.class || valueClass == Float.class) {
            intent.putExtra(key, ((Number) value).floatValue());
        } else if (valueClass == boolean.class || valueClass == Boolean.class) {
            // Boolean and String values are cast, so they must already have that type.
            intent.putExtra(key, (Boolean) value);
        } else if (valueClass == String.class) {
            intent.putExtra(key, (String) value);
        } else if (Serializable.class.isAssignableFrom(valueClass)) {
            intent.putExtra(key, (Serializable) value);
        } else if (Parcelable.class.isAssignableFrom(valueClass)) {
            intent.putExtra(key, (Parcelable) value);
        } else {
            throw new RuntimeException("暂时不支持的类型：" + valueClass.getName() + "， 请通知【阿木】添加");
        }
    }

}
