package com.cydavik.serialconsole.sx.util;

import java.util.Observable;

/**
 * Tells its observers of the objects that are set on it.
 */
public class ObservableContainer extends Observable {

    /**
     * The name of this container
     */
    private String name;

    public ObservableContainer(String name) {
        this.name = name;
    }

    /**
     * Notifies the observers with the object.
     */
    public void setObject(Object object) {
        setChanged();
        notifyObservers(object);
    }

    public String toString() {
        return name;
    }
}
