/*
 * Copies the page number and page size of a request Page onto a QueryCondition. If no page is
 * given, a freshly constructed Page supplies the values.
 */
package com.brivitra.client.applets.common;

import com.brivitra.client.applets.request.Page;
import com.brivitra.partner.platform.common.basic.QueryCondition;

public class PageUtils {

    public static void copyPage(QueryCondition queryCondition, Page page) {
        if (page == null) {
            // Only the local reference changes; the caller still holds null.
            page = new Page();
        }
        queryCondition.setPageNumber(page.getPageNO());
        queryCondition.setPageSize(page.getEveryPageCount());
    }
}
