/*
 * Drives the HSE screen the way a user reaches it. A saved token keeps MainActivity on its own
 * screen, the intent fired by the HSE button is used to build the HSE activity, and the spinner's
 * selection is checked against the rows of the RecyclerView. The tip helper reads one row's
 * MContenido text. A change of selection shows up only after the main looper is idled, so each
 * check follows an idle call.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hn.TigoSafety.butonpanico.HSEFiles.HSE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HSETest {

    /**
     * Binds a new holder of view type 0 to the given position, so a row's text can be read even if
     * the RecyclerView never laid that row out; tip(list, 1) returns the second tip.
     */
    private static String tip(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.MContenido)).getText().toString();
    }

    @Test
    public void eachChosenCategoryReplacesTheTips() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the token at once, before MainActivity is built; with no token
        // MainActivity opens RegisterDevice instead, as MainActivityTest checks.
        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHSE).performClick();
        // Building HSE from the captured intent gives it whatever extras the main screen put in.
        HSE hse = Robolectric.buildActivity(HSE.class, shadowOf(app).getNextStartedActivity()).setup().get();

        Spinner spinner = (Spinner) hse.findViewById(R.id.spinner_hse);
        RecyclerView list = (RecyclerView) hse.findViewById(R.id.card_recycler_view);
        assertEquals(3, spinner.getAdapter().getCount());
        String[] electric = app.getResources().getStringArray(R.array.SEGURIDADELECTRICA);
        String[] travel = app.getResources().getStringArray(R.array.SAFETRAVEL);

        // The spinner reports its first category by itself.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list holds one row per entry of SEGURIDADELECTRICA; position 1 checks the array's
        // second element.
        assertEquals(electric.length, list.getAdapter().getItemCount());
        assertEquals(electric[1], tip(list, 1));

        // Position 2 is the third category. Its rows replace the earlier ones rather than adding
        // to them, so the count equals the SAFETRAVEL length.
        spinner.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(travel.length, list.getAdapter().getItemCount());
        assertEquals(travel[0], tip(list, 0));
    }
}
