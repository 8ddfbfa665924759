package com.hn.TigoSafety.butonpanico;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: every Geocoder the app makes answers with one address in the given country, or
 * with none while the country is null. Robolectric's own shadow keeps answers per instance.
 */
@Implements(Geocoder.class)
public class CountryGeocoder {
    static String country;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (country != null) {
            Address address = new Address(Locale.getDefault());
            address.setCountryCode(country);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            addresses.add(address);
        }
        return addresses;
    }
}
