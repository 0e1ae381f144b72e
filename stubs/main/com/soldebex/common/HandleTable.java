package com.soldebex.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in part of the PDF SDK (the SDK cannot be had here): the SDK's static methods take long
 * handles, so the stand-in maps each handle to the object it stands for.
 */
public final class HandleTable {
    private static final Map<Long, Object> objects = new HashMap<>();
    private static long next = 1;

    private HandleTable() {
    }

    public static synchronized long put(Object object) {
        long handle = next++;
        objects.put(handle, object);
        return handle;
    }

    public static synchronized void remove(long handle) {
        objects.remove(handle);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(long handle) {
        return (T) objects.get(handle);
    }
}
