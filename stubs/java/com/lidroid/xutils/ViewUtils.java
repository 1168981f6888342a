// Stands in for xUtils' ViewUtils (com.lidroid.xutils, not served): sets @ViewInject fields from
// findViewById and wires @OnClick methods as click listeners, through the handler's superclasses too.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Only ViewInject fields and OnClick methods are handled here, unlike xUtils' ViewUtils, which
     * also injects ResInject and PreferenceInject fields and wires other events such as
     * OnLongClick.
     */
    public static void inject(final Object handler, View view) {
        // Superclasses first, so a subclass's @OnClick for the same id is the one left on the view.
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View found = view.findViewById(viewInject.value());
                if (found != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, found);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View found = view.findViewById(id);
                    if (found != null) {
                        found.setOnClickListener(v -> invoke(method, handler, v));
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object handler, View v) {
        try {
            method.invoke(handler, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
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
