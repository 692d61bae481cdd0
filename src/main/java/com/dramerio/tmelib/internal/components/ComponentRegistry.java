/*
 * Keeps one lazily created registry that holds a replaceable item list and a context set by
 * chaining.
 */
package com.dramerio.tmelib.internal.components;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding a context and lists of registered items.
 */
public class ComponentRegistry {

    private static ComponentRegistry instance = null;
    private List<Object> items = new ArrayList<>();
    private List<Object> extras = new ArrayList<>();
    private Context context;

    /**
     * Returns this so the call can be chained onto getInstance().
     */
    public ComponentRegistry withContext(Context context) {
        this.context = context;
        return this;
    }

    private ComponentRegistry() {
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ComponentRegistry getInstance() {
        if (instance == null) {
            instance = new ComponentRegistry();
        }
        return instance;
    }

}
