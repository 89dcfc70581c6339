package com.example.xutils;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
