/*
 * Holds the time unit, days, in which token renewal periods are counted.
 */
package com.brivitra.domain.applets.constants;

import java.util.concurrent.TimeUnit;

public class APIConstants {

    /**
     * 新版小程序 token 续期的时间单位
     */
    public static final TimeUnit APP_TOKEN_TIME_UNIT = TimeUnit.DAYS;
}
