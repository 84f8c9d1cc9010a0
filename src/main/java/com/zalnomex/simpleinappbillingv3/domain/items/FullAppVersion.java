/*
 * Holds the SKU string that identifies the full-version item.
 */
package com.zalnomex.simpleinappbillingv3.domain.items;

public class FullAppVersion {

    public final static String SKU="com.zalnomex.fullappversion";
}
