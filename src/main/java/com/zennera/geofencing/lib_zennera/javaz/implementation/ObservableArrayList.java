/*
 * An ArrayList that calls an optional action after add, addAll and both remove methods succeed. It
 * also calls an empty action whenever a remove leaves the list with no elements. Other inherited
 * mutators, such as clear or set, notify nothing.
 */
package com.zennera.geofencing.lib_zennera.javaz.implementation;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableArrayList<T> extends ArrayList<T> {
    private Action removeAction;
    private Action addAction;
    private Action addAllAction;
    private Action emptyAction;

    @Override
    public T remove(int index) {
        T value = super.remove(index);
        // Removing a null element does not trigger removeAction, even though the element was
        // removed.
        if (value != null) ListenerExecutor.invokeSingle(removeAction, value);
        if (size() == 0) ListenerExecutor.invokeSingle(emptyAction, null);
        return value;
    }

    @Override
    public boolean remove(Object o) {
        boolean result = super.remove(o);
        if (result) ListenerExecutor.invokeSingle(removeAction, o);
        // This check runs even when nothing was removed, so remove(Object) on an empty list still
        // fires emptyAction.
        if (size() == 0) ListenerExecutor.invokeSingle(emptyAction, null);

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean add(T e) {
        boolean result = super.add(e);
        if (result) ListenerExecutor.invokeSingle(addAction, e);
        return result;
    }

    @Override
    public boolean addAll(Collection collection) {
        boolean result = super.addAll(collection);
        // addAllAction receives the whole collection once, not each element, and only when
        // something was added.
        if (result) ListenerExecutor.invokeSingle(addAllAction, collection);
        return result;
    }

    public void setRemoveAction(Action removeAction) {
        this.removeAction = removeAction;
    }

    public void setAddAction(Action addAction) {
        this.addAction = addAction;
    }

    public void setAddAllAction(Action addAllAction) {
        this.addAllAction = addAllAction;
    }

    public void setEmptyAction(Action emptyAction) {
        this.emptyAction = emptyAction;
    }
}
