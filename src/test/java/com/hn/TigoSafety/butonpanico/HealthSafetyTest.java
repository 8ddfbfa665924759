/*
 * Checks the traveller screen, which lists messages for the country of the device's last position.
 * Before each test a phone is registered with Backend and the GPS provider is given a fixed
 * last-known location. Each test then sets the country that the CountryGeocoder shadow returns,
 * opens the screen from the main button and looks at the card list, the toast and the dialog. A
 * null country makes the address impossible to find, and the list must then stay without an
 * adapter.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountryGeocoder.class)
public class HealthSafetyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void knownPosition() throws Exception {
        Backend.registerAndStore(Backend.OFFICE_PHONE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(14.6349);
        location.setLongitude(-90.5069);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the enabled provider and the last-known fix are needed. MainActivityTest shows that
        // with no position the traveller button raises a dialog and does not start this screen.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private HealthSafety openFromMainScreen(String country) {
        // The country is set before the activity is built. The second test reads its toast right
        // after setup, so the lookup runs during setup.
        CountryGeocoder.country = country;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTraveler).performClick();
        return Robolectric.buildActivity(HealthSafety.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsACardForEachMessageOfTheCountry() throws Exception {
        HealthSafety screen = openFromMainScreen("GT");
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.card_recycler_view);
        // The adapter is attached only when the messages arrive, so the test waits on it rather
        // than on a fixed delay.
        Backend.until(() -> list.getAdapter() != null);

        // "GT" yields two cards; binding position 1 reads the heading and content of the second
        // message.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(card, 1);
        assertEquals("Transporte", ((TextView) card.itemView.findViewById(R.id.MEncabezado)).getText().toString());
        assertEquals("Use solo taxis autorizados y evite viajar de noche por carretera.",
                ((TextView) card.itemView.findViewById(R.id.MContenido)).getText().toString());
        // The loading dialog is closed once the cards are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAnAddressNoRequestIsSent() {
        HealthSafety screen = openFromMainScreen(null);

        // With no country, this toast shows during setup with no waiting.
        assertEquals("No se ha podido encontrar su ubicación. Intente nuevamente", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The list never gets an adapter, which is how the test sees that no request went out.
        assertEquals(null, ((RecyclerView) screen.findViewById(R.id.card_recycler_view)).getAdapter());
    }
}
