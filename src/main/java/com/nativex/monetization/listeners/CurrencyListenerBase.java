/*
 * Marker interface with no methods, the shared supertype that currency listener versions such as
 * CurrencyListenerV1 extend.
 */
package com.nativex.monetization.listeners;

public interface CurrencyListenerBase {
}
