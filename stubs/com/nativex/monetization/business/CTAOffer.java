// Stand-in for NativeX's CTAOffer (type only: no caller in the tree reads it).
package com.nativex.monetization.business;

public class CTAOffer {
}
