// Stand-in for NativeX's GetDeviceBalanceResponseData (type only: no caller in the tree reads it).
package com.nativex.monetization.business;

public class GetDeviceBalanceResponseData {
}
