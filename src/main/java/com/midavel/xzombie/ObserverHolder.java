/*
 * Keeps a single shared PurchaseObserver; the set and clear methods replace it under the class
 * lock, and other classes in the package read the field directly.
 */
package com.midavel.xzombie;

public final class ObserverHolder
{
    static PurchaseObserver observer;

    public static synchronized void setObserver( PurchaseObserver observer )
    {
        ObserverHolder.observer = observer;
    }

    public static synchronized void clearObserver()
    {
        observer = null;
    }
}
