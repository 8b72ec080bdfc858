package com.lib.util;

/**
 * A callback that takes one value.
 */
public interface Consumer<T> {
    void accept(T t);
}
