/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * Marks a method that ViewUtils.inject binds as the click listener of the views with the given
 * ids; the method takes the clicked View, or nothing.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no parentId, unlike xutils' OnClick.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /** One id or several ids: @OnClick(R.id.a) or @OnClick({R.id.a, R.id.b}). */
    int[] value();
}
