// Stand-in for NativeX's OfferFull: an offer with all its fields (here the same as OfferBasic).
package com.nativex.monetization.business;

public class OfferFull extends OfferBasic {
}
