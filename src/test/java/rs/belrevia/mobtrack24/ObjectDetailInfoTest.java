/*
 * Builds the detail activity straight from an intent carrying every vehicle extra, opens the first
 * tab, and checks that each field and the action bar title show those extras.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectDetailInfoTest {

    @Test
    public void infoTabShowsTheDetailExtras() {
        Bundle info = new Bundle();
        info.putInt("objectId", 7);
        info.putString("objectNumber", "BG-123-AB");
        info.putString("objectManufacturer", "Zastava");
        info.putString("objectColor", "crvena");
        info.putString("objectComment", "dostava");
        info.putString("objectName", "Marko");
        info.putString("objectGsm", "0641234567");
        info.putString("objectImei", "356938035643809");
        // Puts objectTime explicitly as null; the screen must still open and fill every other
        // field.
        info.putString("objectTime", null);
        Intent intent = new Intent().putExtras(info);
        ObjectDetailActivity activity = Robolectric.buildActivity(ObjectDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnObject1).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabObject1).getVisibility());
        assertEquals("BG-123-AB", text(activity, R.id.txtObjectDetailNumber));
        assertEquals("BG-123-AB", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals("Zastava", text(activity, R.id.txtObjectDetailManufacturer));
        assertEquals("crvena", text(activity, R.id.txtObjectDetailColor));
        assertEquals("dostava", text(activity, R.id.txtObjectDetailComment));
        assertEquals("Marko", text(activity, R.id.txtObjectDetailName));
        assertEquals("0641234567", text(activity, R.id.txtObjectDetailGsm));
        assertEquals("356938035643809", text(activity, R.id.txtObjectDetailImei));
        // No IP extra is put in the bundle, so the IP field is expected to stay empty.
        assertEquals("", text(activity, R.id.txtObjectDetailIp));
    }

    /**
     * Reads the text of a TextView on the activity by id.
     */
    private static String text(ObjectDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
