// Stand-in for DataFixerUpper's MapLike (the library can't be had here): read access to a serialized map.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface MapLike<T> {
    T get(String key);

    Stream<String> keys();
}
