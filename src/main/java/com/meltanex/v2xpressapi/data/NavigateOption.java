/*
 * Selects how Utils.navigate places a fragment in its container.
 */
package com.meltanex.v2xpressapi.data;

public enum NavigateOption{
    Add,Replace,AddToBackStack
}
