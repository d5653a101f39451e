/*
 * Posts from other threads are moved to the main looper. Each delivery scans every registered
 * object's class chain by reflection and rethrows a failed call as a RuntimeException.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AndroidEventBus (the library is not served): post calls, on the main thread, every
 * registered object's {@link Subscriber} methods whose tag matches and whose one parameter takes
 * the event.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event, tag);
        else new Handler(Looper.getMainLooper()).post(() -> deliver(event, tag));
    }

    private void deliver(Object event, String tag) {
        for (Object subscriber : subscribers) {
            for (Class<?> c = subscriber.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    Class<?>[] params = method.getParameterTypes();
                    if (annotation == null || !annotation.tag().equals(tag)
                            || params.length != 1 || !params[0].isInstance(event)) continue;
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
