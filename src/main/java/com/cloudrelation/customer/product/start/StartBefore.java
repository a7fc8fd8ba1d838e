/*
 * Hook called with the profile name and the file defaults before launch.
 */
package com.cloudrelation.customer.product.start;

import java.util.Map;

/**
 * 启动前回调，返回 false 时不启动
 */
public interface StartBefore {

    boolean before(String profile, Map<String, String> defaultProfile);
}
