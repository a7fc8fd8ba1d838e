/*
 * Date range filter for store goods statistics, sent as strings, with a default first page of 10.
 */
package com.brivitra.client.applets.request;

import lombok.Data;

/**
 * 门店物品统计查询，日期格式 yyyy-MM-dd HH:mm:ss
 */
@Data
public class ScenicOrderGoodsDetailRequest {

    private Page page = new Page();
    private String beginDate;
    private String endDate;
}
