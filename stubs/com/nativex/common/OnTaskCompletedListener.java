// Stand-in for NativeX's task-completion listener (type only: no caller in the tree calls it).
package com.nativex.common;

public interface OnTaskCompletedListener {
}
