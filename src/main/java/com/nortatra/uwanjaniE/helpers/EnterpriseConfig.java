/*
 * Holds the base address that enterprise API requests start from.
 */
package com.nortatra.uwanjaniE.helpers;

public class EnterpriseConfig {
    public static final String MAIN_URL = "https://service.example/uwanjani/api/v1/enterprise";
}
