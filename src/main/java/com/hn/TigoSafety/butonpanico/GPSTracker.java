package com.hn.TigoSafety.butonpanico;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The phone's last known position, taken from the enabled location providers when it is made.
 */
public class GPSTracker {

    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Ubicación desactivada")
                .setMessage("La ubicación no está disponible. ¿Desea abrir la configuración de ubicación?")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * The country code of the Geocoder's first address for the position, or null without one.
     */
    public String getCountryCode(double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {
            Log.e("GPSTracker", "geocoder: " + e.getMessage());
        }
        return null;
    }
}
