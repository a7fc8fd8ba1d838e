/*
 * One page of items plus the total across all pages; the all-args constructor takes items first,
 * then total.
 */
package com.brivitra.partner.platform.common.basic;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PagingResult<T> {

    private List<T> items;
    private Integer total;
}
