/*
 * Exercises the editor's paint screen: opening new, saved and imported projects, the drawing
 * tools, line types, undo history, the popups of the line-type tools and the grid settings. Setup
 * starts a new project and sizes the paint view's surface so taps land on known pattern points. It
 * also keeps the pattern and the state machine manager from the retained data fragment. Tools are
 * picked through the tool spinner, and lines are checked by endpoints and type.
 */
package com.zentevio.oripa.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.glview.GLSurfaceViewPaintCp;
import com.zentevio.oripa.io.export.ExporterOpxc;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.creasepattern.grid.GridManager;
import com.zentevio.oripa.model.statemachine.StateMachineManager;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.resource.ProjectValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import static com.zentevio.oripa.editor.EditorTestUtil.cp;
import static com.zentevio.oripa.editor.EditorTestUtil.glView;
import static com.zentevio.oripa.editor.EditorTestUtil.paintFragment;
import static com.zentevio.oripa.editor.EditorTestUtil.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaintCpFragmentTest {
    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;
    private GLSurfaceViewPaintCp view;
    private CreasePattern cp;
    /**
     * Holds the chosen tool and its state, including the lines picked so far.
     */
    private StateMachineManager machines;

    @Before
    public void setUp() throws Exception {
        controller = EditorTestUtil.start(new Intent());
        activity = controller.get();
        view = glView(activity);
        cp = cp(activity);
        machines = ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager())
                .getStateMachineManager();
    }

    /**
     * The spinner position is the tool type number itself, as the first tool test asserts.
     */
    private void chooseTool(int tool) {
        Spinner spinner = activity.findViewById(R.id.spinner_tool);
        spinner.setSelection(tool);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Either end order matches, so a test need not know which end a tool stores first.
     */
    private boolean hasLine(double x1, double y1, double x2, double y2, int type) {
        for (OriLine line : cp.lineMVFB) {
            if (line.type() == type && (near(line.start, x1, y1) && near(line.end, x2, y2)
                    || near(line.start, x2, y2) && near(line.end, x1, y1))) return true;
        }
        return false;
    }

    /**
     * Both coordinates must lie within 1e-6, which absorbs the float rounding of the tap mapping.
     */
    private static boolean near(OriPoint p, double x, double y) {
        return Math.abs(p.x - x) < 1e-6 && Math.abs(p.y - y) < 1e-6;
    }

    @Test
    public void newProjectShowsDefaultSquareAndOpenedProjectItsLines() throws Exception {
        assertEquals(4, cp.lineMVFB.size());
        // The toolbar is looked up from the GL view's parent, so it must sit in the same layout as
        // the view.
        assertTrue(((View) view.getParent()).findViewById(R.id.main_toolbar) != null);

        CreasePattern saved = new CreasePattern();
        saved.initializeDefaultSquare();
        // A horizontal crease of type 3 across the middle gives the saved file five lines.
        saved.addLineCheckNoException(new OriPoint(-200, 0), new OriPoint(200, 0), (byte) 3);
        File dir = ProjectValue.getProjectDirectory(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        Files.write(new File(dir, "saved").toPath(), ExporterOpxc.getCreasePattern(saved));
        EditorActivity opened = EditorTestUtil.start(new Intent()
                .putExtra(ProjectKey.SRC_FILENAME_WITH_EXT.getKey(), "saved")
                .putExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey(), dir.getPath())
                .putExtra(ProjectKey.SRC_IS_INTERNAL.getKey(), true)).get();
        assertEquals(5, cp(opened).lineMVFB.size());
        // A project opened from the internal folder starts unmodified.
        assertFalse(cp(opened).modified);

        // An imported file is new to the app: it is modified and gets a free internal name.
        File external = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.cp");
        // One text line holds one crease, so the import has a single line and no square border.
        Files.write(external.toPath(), "2 -200 0 200 0\n".getBytes());
        EditorActivity imported = EditorTestUtil.start(new Intent()
                .putExtra(ProjectKey.SRC_FILENAME_WITH_EXT.getKey(), "saved.cp")
                .putExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey(), external.getParent())
                .putExtra(ProjectKey.SRC_IS_INTERNAL.getKey(), false)).get();
        assertEquals(1, cp(imported).lineMVFB.size());
        assertTrue(cp(imported).modified);
        // "saved" already exists in the project folder from above, so the import takes the next
        // free name.
        assertEquals("saved_1", ProjectDataFragment.findOrCreateRetainFragment(
                imported.getSupportFragmentManager()).getSrcFilenameNoExt());
    }

    @Test
    public void eachToolSetsItsMachineAndTapsDrawWithIt() {
        // Counting down leaves tool 0 chosen, the segment tool the following taps use.
        for (int tool = 13; tool >= 0; tool--) {
            chooseTool(tool);
            assertEquals(tool, machines.getToolType());
            // Direct selection must stay on for whichever tool is chosen.
            assertTrue(machines.getDirectSelectionEnabled());
        }
        // Segment: two corners
        tap(view, -200, -200);
        tap(view, 200, 200);
        assertTrue(hasLine(-200, -200, 200, 200, 2));

        // Incenter: three corners join the triangle's incenter.
        chooseTool(4);
        // Tool 4 needs three taps; only the growth in line count is checked, not where the new
        // lines go.
        int before = cp.lineMVFB.size();
        tap(view, -200, -200);
        tap(view, 200, -200);
        tap(view, 200, 200);
        assertTrue(cp.lineMVFB.size() > before);
    }

    @Test
    public void dragAndLongPressDriveTheMirrorTool() {
        // With the starting tool, these taps draw a vertical line through the centre and a short
        // segment from (-200, -200) to (-100, -100).
        tap(view, 0, -200);
        tap(view, 0, 200);
        tap(view, -200, -200);
        tap(view, -100, -100);
        chooseTool(8);
        // A drag around the short segment picks it, a long press on the vertical line mirrors it.
        MotionEvent down = EditorTestUtil.touchAt(-150, -150);
        MotionEvent move = EditorTestUtil.touchAt(-90, -90);
        // On screen the drag runs from (312.5, 312.5) to (387.5, 387.5), a box around the short
        // segment; the ACTION_UP below ends it, after which one line is picked.
        view.onScroll(down, move, 0, 0);
        view.onScroll(down, move, 0, 0);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, move.getX(), move.getY(), 0));
        assertEquals(1, machines.getState().linesPicked.size());
        // Mirrored across x = 0, (-200, -200) goes to (200, -200) and (-100, -100) to (100, -100).
        view.onLongPress(EditorTestUtil.touchAt(0, 100));
        assertTrue(hasLine(200, -200, 100, -100, 2));
    }

    @Test
    public void newLinesTakeTheChosenLineType() {
        Spinner lineTypes = activity.findViewById(R.id.spinner_line_type);
        // Position 1 of the line type spinner sets the input type to 3.
        lineTypes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, cp.inputLineType);
        tap(view, -200, 200);
        tap(view, 200, -200);
        assertTrue(hasLine(-200, 200, 200, -200, 3));
    }

    @Test
    public void undoAndRedoFollowTheHistory() {
        View undo = activity.findViewById(R.id.button_undo);
        View redo = activity.findViewById(R.id.button_redo);
        // The history starts empty, so undo stays off until the first line.
        assertFalse(undo.isEnabled());
        tap(view, -200, -200);
        tap(view, 200, 200);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        assertFalse(hasLine(-200, -200, 200, 200, 2));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertTrue(hasLine(-200, -200, 200, 200, 2));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void helpShowsTheCurrentTool() {
        // Tool 13's help dialog carries the delete-vertex title.
        chooseTool(13);
        shadowOf(activity).clickMenuItem(R.id.menu_paint_cp_help);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.paint_top_action_delete_vertex_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void byValueMeasuresTypesAndDraws() {
        chooseTool(9);
        PaintCpFragment fragment = paintFragment(activity);
        RadioGroup mode = activity.findViewById(R.id.by_value_mode);

        // In length mode two taps measure a distance: (-200, -200) to (200, -200) is 400.
        mode.check(R.id.by_value_get_length);
        tap(view, -200, -200);
        tap(view, 200, -200);
        assertEquals(400, fragment.getByValueButtonLengthText(), 1e-9);

        // In angle mode the diagonal from (-200, -200) to (200, 200) reads -45 degrees.
        mode.check(R.id.by_value_get_angle);
        tap(view, -200, -200);
        tap(view, 200, 200);
        assertEquals(-45, fragment.getByValueButtonAngleDegText(), 1e-9);

        // Typing a length replaces it; empty text leaves it.
        activity.findViewById(R.id.button_by_value_length).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("200", ((TextView) activity.findViewById(R.id.button_by_value_length)).getText().toString());
        activity.findViewById(R.id.button_by_value_length).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        // With empty text, OK leaves the earlier 200 in place.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, fragment.getByValueButtonLengthText(), 1e-9);

        // A segment of 200 at the measured angle from the bottom-left corner
        mode.check(R.id.by_value_draw);
        tap(view, -200, -200);
        // d is about 141.42, so the new line ends near (-58.58, -58.58), 200 from the corner along
        // the diagonal.
        double d = 200 / Math.sqrt(2);
        assertTrue(hasLine(-200, -200, -200 + d, -200 + d, 2));
    }

    @Test
    public void selectToolSelectsDeselectsAndDeletes() {
        chooseTool(11);
        // All four edges of the default square are picked.
        activity.findViewById(R.id.button_select_all).performClick();
        assertEquals(4, machines.getState().linesPicked.size());
        activity.findViewById(R.id.button_deselect_all).performClick();
        assertTrue(machines.getState().linesPicked.isEmpty());

        // (0, -200) lies on the bottom edge, which the tap picks and the delete button removes,
        // leaving three lines; the deletion then shows up in the undo history.
        tap(view, 0, -200);
        activity.findViewById(R.id.button_delete_selected).performClick();
        assertEquals(3, cp.lineMVFB.size());
        assertTrue(activity.findViewById(R.id.button_undo).isEnabled());
    }

    /**
     * Opens the button's popup menu and picks the item; returns the menu.
     */
    private PopupMenu choose(int buttonId, int itemId) {
        activity.findViewById(buttonId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by id, so no real popup click takes
        // place.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return menu;
    }

    @Test
    public void lineTypeMenusStoreTheChosenIdForTheTools() {
        chooseTool(10);
        PopupMenu from = choose(R.id.button_change_type_from, R.id.menu_paint_cp_change_type_from_boundary);
        assertTrue(from.getMenu().findItem(R.id.menu_paint_cp_change_type_from_any).isChecked());
        choose(R.id.button_change_type_to, R.id.menu_paint_cp_change_type_to_valley);
        // The stored preference is the chosen menu item's resource id, not a line type number.
        assertEquals(R.id.menu_paint_cp_change_type_from_boundary, PreferenceManager
                .getDefaultSharedPreferences(activity).getInt("PaintCpFragment.changeLineTypeFrom", 0));

        // Tapping the bottom edge turns it from boundary into type 3, the valley choice made
        // above.
        tap(view, 0, -200);
        assertTrue(hasLine(-200, -200, 200, -200, 3));

        chooseTool(12);
        choose(R.id.button_delete_type, R.id.menu_paint_cp_delete_type_mountain);
        // Tool 12's delete type is also stored as the chosen item's id.
        assertEquals(R.id.menu_paint_cp_delete_type_mountain, PreferenceManager
                .getDefaultSharedPreferences(activity).getInt("PaintCpFragment.deleteLineType", 0));
        // A valley line is not of the chosen type and stays.
        tap(view, 0, -200);
        assertTrue(hasLine(-200, -200, 200, -200, 3));
    }

    @Test
    public void gridFollowsTheSettingsOnResume() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.paint_pref_grid_type_key), "1")
                .putInt(activity.getString(R.string.paint_pref_grid_divisions_key), 6)
                .apply();
        // Grid settings are read again on resume, so pausing and resuming applies the stored type
        // "1" and six divisions.
        controller.pause().resume();

        // Built by hand with the same size, divisions and type; its vertex positions must equal
        // the pattern's grid exactly.
        GridManager expected = new GridManager(200);
        expected.update(6, (byte) 1);
        assertArrayEquals(expected.getRenderData().vertexPosition, cp.grid.getRenderData().vertexPosition, 0f);
        assertNotNull(view);
    }
}
