// Stand-in for Forge's LazyOptional: a capability's value that may be absent, resolved on use.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    /**
     * Calls the supplier on every resolve; Forge's LazyOptional calls it once and keeps the value.
     */
    public Optional<T> resolve() { return supplier == null ? Optional.empty() : Optional.ofNullable(supplier.get()); }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return supplier == null ? empty() : of(() -> mapper.apply(supplier.get()));
    }

    public T orElse(T other) { return resolve().orElse(other); }
}
