package com.jalretor.del.ecuador;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound service to its client in the same process.
 */
public class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
