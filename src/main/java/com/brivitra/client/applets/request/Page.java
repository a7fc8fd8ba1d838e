/*
 * Defaults to the first page of 10 items; any value the client sends replaces either default.
 */
package com.brivitra.client.applets.request;

import lombok.Data;

/**
 * 分页参数，totalCount 由查询结果回填
 */
@Data
public class Page {

    private Integer pageNO = 1;
    private Integer everyPageCount = 10;
    private Integer totalCount;
}
