/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * Fills the @ViewInject fields and binds the @OnClick methods of an activity, a fragment or a
 * view holder.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {

    /** Where the views are looked up: an activity's content or a view's subtree. */
    private interface ViewFinder {
        View findViewById(int id);
    }

    private ViewUtils() {
    }

    /** Injects an activity: its views are looked up in its content view. */
    public static void inject(final Activity activity) {
        injectObject(activity, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /** Injects any object (fragment, adapter holder...) whose views live under view. */
    public static void inject(Object handler, final View view) {
        injectObject(handler, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static void injectObject(Object handler, ViewFinder finder) {
        // The handler's own class first, then its superclasses up to the framework's classes.
        final Map<View, List<View.OnClickListener>> clicks = new IdentityHashMap<>();
        for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            injectFields(handler, cls, finder);
            bindClickMethods(handler, cls, finder, clicks);
        }
        // A view bound by several @OnClick methods calls each of them.
        for (Map.Entry<View, List<View.OnClickListener>> entry : clicks.entrySet()) {
            final List<View.OnClickListener> listeners = entry.getValue();
            entry.getKey().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (View.OnClickListener listener : listeners) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
                || name.startsWith("javax.");
    }

    private static void injectFields(Object handler, Class<?> cls, ViewFinder finder) {
        for (Field field : cls.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            View view = finder.findViewById(viewInject.value());
            if (view == null) {
                // A view that is not in this layout leaves the field as it was.
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalStateException("cannot inject " + view.getClass().getName() + " into "
                        + cls.getName() + "." + field.getName(), e);
            }
        }
    }

    private static void bindClickMethods(final Object handler, Class<?> cls, ViewFinder finder,
                                         Map<View, List<View.OnClickListener>> clicks) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            Class<?>[] paramTypes = method.getParameterTypes();
            final boolean passView = paramTypes.length == 1;
            if (paramTypes.length > 1 || (passView && !paramTypes[0].isAssignableFrom(View.class))) {
                throw new IllegalStateException("@OnClick method must take a View or nothing: "
                        + cls.getName() + "." + method.getName());
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invoke(handler, method, passView ? new Object[]{v} : new Object[0]);
                }
            };
            for (int id : onClick.value()) {
                View view = finder.findViewById(id);
                if (view != null) {
                    if (!clicks.containsKey(view)) {
                        clicks.put(view, new ArrayList<View.OnClickListener>());
                    }
                    clicks.get(view).add(listener);
                }
            }
        }
    }

    private static void invoke(Object handler, Method method, Object[] args) {
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // What the click method threw goes on as it was.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
