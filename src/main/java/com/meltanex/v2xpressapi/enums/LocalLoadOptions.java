/*
 * Picks v2Get's local store: SharedPrefence reuses stored JSON; None and Cached skip it.
 */
package com.meltanex.v2xpressapi.enums;

public enum LocalLoadOptions {
    SharedPrefence,
    None,
    Cached
}
