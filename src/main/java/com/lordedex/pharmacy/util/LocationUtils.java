/*
 * Reports whether the GPS provider is switched on, using MainApplication's context; a missing
 * location service counts as off.
 */
package com.lordedex.pharmacy.util;

import android.content.Context;
import android.location.LocationManager;

import com.lordedex.pharmacy.application.MainApplication;

public class LocationUtils {

    // GPS是否打开
    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) MainApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
