/*
 * Screen size classes; their declaration order fixes the ordinals that size tables index by.
 */
package com.nativex.monetization.ui;

public enum DeviceScreenSize {
    SMALL, MEDIUM, LARGE, XLARGE
}
