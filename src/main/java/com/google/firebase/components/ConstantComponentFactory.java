/*
 * Holds one object fixed at construction; create ignores the container and returns the result of
 * Component.access$8400 applied to that object.
 */
package com.google.firebase.components;

final class ConstantComponentFactory implements ComponentFactory {
    private final Object value;

    private ConstantComponentFactory(Object obj) {
        this.value = obj;
    }

    public static ComponentFactory of(Object obj) {
        return new ConstantComponentFactory(obj);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return Component.access$8400(this.value);
    }
}
