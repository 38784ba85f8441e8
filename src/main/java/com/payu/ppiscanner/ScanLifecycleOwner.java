/*
 * Provides a lifecycle that is marked CREATED at construction and is not tied to any screen. Its
 * holder must move the public registry on before observers that wait for a started state become
 * active.
 */
package com.payu.ppiscanner;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class ScanLifecycleOwner implements LifecycleOwner {

    public final LifecycleRegistry lifecycleRegistry;

    public ScanLifecycleOwner() {
        this.lifecycleRegistry = new LifecycleRegistry(this);
        this.lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }
}
