/*
 * Drives the settings screen end to end under Robolectric. It opens the screen from the editor's
 * menu and changes the show-grid, grid-type and grid-divisions preferences through their UI. After
 * each change it checks the value written to the default shared preferences. It then resumes the
 * editor and compares its grid with a GridManager built from the same values. The editor is paused
 * before the settings activity is built and resumed only at the end, so the grid check runs after
 * the editor returns to the foreground.
 */
package com.zentevio.oripa.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import com.zentevio.oripa.R;
import com.zentevio.oripa.model.creasepattern.grid.GridManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Built inside the test before any call to click, which reads it for both the key strings and
     * the list view.
     */
    private SettingsActivity settings;

    /**
     * Runs every task queued on the main looper, so dialogs, click listeners and preference writes
     * posted there have happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the preference of that key in the settings list.
     */
    private void click(int keyId) {
        // The key string is resolved from the resource id and compared with Preference.getKey of
        // each adapter row; rows that are not Preference objects fail the instanceof check and are
        // passed over.
        String key = settings.getString(keyId);
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // The row is tapped by position, using that position as the item id and no view;
                // idle then lets the resulting dialog or write complete.
                settings.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reaching here means no row had the key, so the test fails at once with the key as its
        // message.
        throw new AssertionError(key);
    }

    @Test
    public void settingsAreStoredAndTheGridFollowsThem() {
        // The editor is started with an empty intent and stays alive so its grid can be checked
        // once settings are done.
        ActivityController<EditorActivity> editor = EditorTestUtil.start(new Intent());
        shadowOf(editor.get()).clickMenuItem(R.id.menu_paint_cp_settings);
        // Robolectric records the intent the menu item starts instead of launching it, so the
        // settings activity is built by hand from that same intent.
        Intent intent = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        editor.pause();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        // The stored value is read with a default of true, so assertFalse passes only if a false
        // value was really written.
        click(R.string.paint_pref_show_grid_key);
        assertFalse(prefs.getBoolean(settings.getString(R.string.paint_pref_show_grid_key), true));

        click(R.string.paint_pref_grid_type_key);
        // Picks the second entry of the list dialog, which is stored as the string "1"; the "0"
        // default proves a write happened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1", prefs.getString(settings.getString(R.string.paint_pref_grid_type_key), "0"));

        // 4, doubled to 8, halved to 4, then 5
        click(R.string.paint_pref_grid_divisions_key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lives in the dialog's custom layout, next to the double and halve buttons
        // that change its value.
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        dialog.findViewById(R.id.button_twice_number).performClick();
        assertEquals(8, picker.getValue());
        dialog.findViewById(R.id.button_halve_number).performClick();
        picker.setValue(picker.getValue() + 1);
        // The positive button commits the picker's value of 5; with a default of 0 the read below
        // proves it was stored as an int.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, prefs.getInt(settings.getString(R.string.paint_pref_grid_divisions_key), 0));

        // Resuming the editor comes before the grid comparison, which expects the editor's grid to
        // reflect the stored values.
        editor.resume();
        // Built with 200 and then updated with 5 divisions and type 1, matching the divisions and
        // grid type just stored.
        GridManager expected = new GridManager(200);
        expected.update(5, (byte) 1);
        // Vertex positions are compared with zero tolerance, so the editor's grid must equal this
        // one exactly.
        assertArrayEquals(expected.getRenderData().vertexPosition,
                EditorTestUtil.cp(editor.get()).grid.getRenderData().vertexPosition, 0f);
    }
}
