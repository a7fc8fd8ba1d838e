package com.cloudrelation.customer.product.start;

/**
 * Spring 环境
 */
public enum SpringProfile {
    /**
     * name() goes to setAdditionalProfiles, so this lowercase spelling is the profile name.
     */
    prod
}
