// Stand-in for DataFixerUpper's Codec (the library can't be had here): decodes from and encodes to any DynamicOps.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return ((DataResult<A>) from.apply(value)).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in MapLike") : self.parse(ops, value);
            }

            @Override
            public <T> DataResult<java.util.Map<String, T>> encode(A value, DynamicOps<T> ops, java.util.Map<String, T> out) {
                return self.encodeStart(ops, value).map(v -> {
                    out.put(name, v);
                    return out;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<java.util.Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, java.util.Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(out);
                return self.encodeStart(ops, value.get()).map(v -> {
                    out.put(name, v);
                    return out;
                });
            }
        };
    }



    /** A codec that writes the type (this codec) under "type", and the fields of the value's own MapCodec beside it. */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        String typeKey = "type";
        Codec<A> self = this;
        return new MapCodec<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]");
                return self.parse(ops, typeValue).flatMap(a -> ((MapCodec<E>) codec.apply(a)).decode(ops, input));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<java.util.Map<String, T>> encode(E value, DynamicOps<T> ops, java.util.Map<String, T> out) {
                A a = type.apply(value);
                return self.encodeStart(ops, a).flatMap(t -> {
                    out.put(typeKey, t);
                    return ((MapCodec<E>) codec.apply(a)).encode(value, ops, out);
                });
            }
        }.codec();
    }
}
