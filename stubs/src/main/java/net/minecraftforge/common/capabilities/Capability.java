// Stand-in for Forge's Capability: a kind of data attached to game objects, made for an owner and copied for its client mirror.
package net.minecraftforge.common.capabilities;

import java.util.function.Function;
import java.util.function.UnaryOperator;

public class Capability<T> {
    private final Function<Object, T> attach;
    private final UnaryOperator<T> copy;

    public Capability(Function<Object, T> attach, UnaryOperator<T> copy) {
        this.attach = attach;
        this.copy = copy;
    }

    public T attachTo(Object owner) { return attach.apply(owner); }

    @SuppressWarnings("unchecked")
    public Object copy(Object value) { return copy.apply((T) value); }
}
