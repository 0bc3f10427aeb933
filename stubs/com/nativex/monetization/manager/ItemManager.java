// Stand-in for NativeX's paged item list (type only: no caller in the tree calls it).
package com.nativex.monetization.manager;

public class ItemManager<T> {
}
