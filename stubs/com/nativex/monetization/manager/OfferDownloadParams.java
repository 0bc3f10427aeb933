// Stand-in for NativeX's offer download parameters (type only: no caller in the tree reads them).
package com.nativex.monetization.manager;

public class OfferDownloadParams {
}
