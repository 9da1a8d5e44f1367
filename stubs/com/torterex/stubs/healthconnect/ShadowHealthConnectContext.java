/*
 * Part of the stand-in for the device's Health Connect service (see ShadowHealthConnectManager):
 * makes getSystemService("healthconnect") hand out the stand-in's manager on SDK 34+, where
 * Robolectric has none. Every other service is Robolectric's own.
 */
package com.torterex.stubs.healthconnect;

import android.content.Context;
import android.os.Build;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHealthConnectContext extends ShadowContextImpl {
    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (Context.HEALTHCONNECT_SERVICE.equals(name) && Build.VERSION.SDK_INT >= 34) {
            return ShadowHealthConnectManager.manager();
        }
        return super.getSystemService(name);
    }
}
