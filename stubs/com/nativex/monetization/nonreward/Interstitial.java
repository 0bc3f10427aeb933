// Stand-in for NativeX's non-reward Interstitial (type only: no caller in the tree calls it).
package com.nativex.monetization.nonreward;

public class Interstitial {
}
