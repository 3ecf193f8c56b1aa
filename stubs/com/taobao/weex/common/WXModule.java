package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the Weex host's module base class: the host sets the page instance before it calls
 * a module's JS methods.
 */
public abstract class WXModule {
    /**
     * Weex's WXModule also declares activity lifecycle hooks; this stub doesn't.
     */
    public WXSDKInstance mWXSDKInstance;
}
