/*
 * Base page fields shared by the query conditions.
 */
package com.brivitra.partner.platform.common.basic;

import lombok.Data;

/**
 * 分页查询条件
 */
@Data
public class QueryCondition {

    private Integer pageNumber;
    private Integer pageSize;

    public int offset() {
        // Page numbers start at 1, so page 3 of size 10 gives 20. A null field throws
        // NullPointerException when unboxed.
        return (pageNumber - 1) * pageSize;
    }
}
