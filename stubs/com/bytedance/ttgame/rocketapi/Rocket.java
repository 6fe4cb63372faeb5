/* Stand-in for the Rocket SDK's entry point: a registry of the SDK's components by their type. */
package com.bytedance.ttgame.rocketapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Rocket {

    private static final Rocket INSTANCE = new Rocket();

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    public static Rocket getInstance() {
        return INSTANCE;
    }

    /** The component registered for the type, or null. */
    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public <T> void registerComponent(Class<T> type, T component) {
        components.put(type, component);
    }
}
