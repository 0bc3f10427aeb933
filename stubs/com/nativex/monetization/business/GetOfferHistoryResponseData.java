// Stand-in for NativeX's GetOfferHistoryResponseData (type only: no caller in the tree reads it).
package com.nativex.monetization.business;

public class GetOfferHistoryResponseData {
}
