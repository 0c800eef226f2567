/*
 * Declares one parameter that a target Activity expects: its key, its expected value class and
 * whether it must be passed. The three values are set once in the constructor, since no setters
 * exist, and getIntercepts returns the stored list as it is.
 */
package io.influx.library.swap;

import java.util.List;

/**
 * 目标Activity声明的参数：参数名、参数类型、是否必须，以及该参数的拦截器
 */
public class SwapDeclareBean {

    private String key;

    private Class<?> valueClass;

    //为true，则说明该参数必须传
    private boolean required;

    //该参数的拦截器
    private List<SwapFilter> intercepts;

    public SwapDeclareBean(String key, Class<?> valueClass, boolean required) {
        this.key = key;
        this.valueClass = valueClass;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public boolean isRequired() {
        return required;
    }

    public List<SwapFilter> getIntercepts() {
        return intercepts;
    }
}
