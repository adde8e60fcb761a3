// Stand-in for DataFixerUpper's DynamicOps (the library can't be had here): reads and builds one serialized form
// (JsonOps for JSON); a plain subset of the real shape, enough for the codecs of the mod and the stand-in.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createString(String value);

    T createNumeric(Number value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

}
