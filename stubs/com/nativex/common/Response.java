// Stand-in for NativeX's server response holder (type only: no caller in the tree reads it).
package com.nativex.common;

public class Response {
}
