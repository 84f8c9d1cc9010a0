/*
 * Holds the Base64 public key string constant for in-app billing.
 */
package com.zalnomex.simpleinappbillingv3;

public class AppProperties {

    public static final String BASE_64_KEY="YOUR_BASE64_PUBLIC_KEY";
}
