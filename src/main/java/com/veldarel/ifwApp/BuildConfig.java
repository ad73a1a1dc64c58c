package com.veldarel.ifwApp;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
