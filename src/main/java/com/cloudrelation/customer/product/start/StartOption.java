/*
 * Immutable launch choices. With final fields, @Data generates a constructor taking all three and
 * no setters.
 */
package com.cloudrelation.customer.product.start;

import lombok.Data;

/**
 * 启动参数
 */
@Data
public class StartOption {

    private final SpringProfile profile;
    private final StartType type;
    private final StartProtocol protocol;
}
