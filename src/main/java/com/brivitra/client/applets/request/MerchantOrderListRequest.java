/*
 * Order list filters. Times arrive as strings, and page falls back to page 1 of 10 when the client
 * sends none.
 */
package com.brivitra.client.applets.request;

import lombok.Data;

/**
 * 订单列表查询，时间格式 yyyy-MM-dd HH:mm:ss
 */
@Data
public class MerchantOrderListRequest {

    private Page page = new Page();
    private String startTime;
    private String endTime;
    private Byte status;
}
