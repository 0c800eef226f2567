/*
 * Carries one launch parameter, a key and a value, for SwapHandle's launch helpers. When
 * valueIsJson is set, the value is a JSON string that commonStart parses into the declared class
 * before putting it in the intent.
 */
package io.influx.library.swap;

public class SwapParamBean {

    private String key;

    private Object value;

    //为true，则说明该值是个Json数据，需要反序列化
    private boolean valueIsJson = false;

    public SwapParamBean() {}

    public SwapParamBean(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public SwapParamBean(String key, Object value, boolean valueIsJson) {
        this.key = key;
        this.value = value;
        this.valueIsJson = valueIsJson;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isValueIsJson() {
        return valueIsJson;
    }

    public void setValueIsJson(boolean valueIsJson) {
        this.valueIsJson = valueIsJson;
    }

    /**
     * Replaces key and value together and leaves valueIsJson unchanged.
     */
    public void setKeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
