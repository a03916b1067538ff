package com.evrevex.common.utils;

public final class RmnCallbacks {
}
