/*
 * Folds a crease pattern from the editor and checks what the fold, check and cross-line screens
 * show and store. Each test starts a new project, adds a crease straight to the retained pattern
 * and presses the fold menu item. A flat-foldable pattern leads to the fold fragment, a faulty one
 * to the check fragment. The fold screen's spinner then switches views, and its settings dialogs
 * and export button write shared preferences or files that the tests read back.
 */
package com.zentevio.oripa.editor;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.glview.AbstractDoubleGLSurfaceView;
import com.zentevio.oripa.editor.glview.GLSurfaceViewCheckCp;
import com.zentevio.oripa.editor.glview.GLSurfaceViewFoldCpCross;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.foldedmodel.CrossLineManager;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.model.renderdata.GLDataFmXrayCross;
import com.zentevio.oripa.resource.RenderKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.zentevio.oripa.editor.EditorTestUtil.cp;
import static com.zentevio.oripa.editor.EditorTestUtil.glView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoldCpFragmentTest {
    /**
     * Started fresh before each test.
     */
    private EditorActivity activity;
    /**
     * The pattern held by the retained data fragment; the fold menu item works on whatever is in
     * it.
     */
    private CreasePattern cp;

    @Before
    public void setUp() {
        // Mounted storage and a granted write permission let the export test write without a
        // permission dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = EditorTestUtil.startNew();
        cp = cp(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The line is added to the model with no tap. The fold menu item then runs, and the fragment
     * now filling the content area is returned for the caller to cast.
     */
    private Fragment fold(double x1, double y1, double x2, double y2, int type) {
        cp.addLineCheckNoException(new OriPoint(x1, y1), new OriPoint(x2, y2), (byte) type);
        shadowOf(activity).clickMenuItem(R.id.menu_paint_cp_fold);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private FoldCpFragment foldDiagonal() {
        // One crease of type 3 from corner to corner, which folds the square into two faces.
        return (FoldCpFragment) fold(-200, -200, 200, 200, 3);
    }

    /**
     * Position 0 is the view whose settings hold the x-ray wire style, 1 the overlap view and 2
     * the cross-line view, as the tests below use them.
     */
    private void selectView(int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        idle();
    }

    /**
     * Opens the settings dialog belonging to the view currently chosen in the spinner.
     */
    private AlertDialog openSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_fold_cp_settings);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void flatPatternReachesTheFoldScreenAndBackReturns() {
        FoldCpFragment fold = foldDiagonal();
        // The same retained folded model the fold screen was built from.
        FoldedModel fm = ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager()).getFM();
        // Rebuilding the x-ray data from that model and comparing with zero tolerance shows the
        // fragment was handed exactly this model's geometry.
        Bundle expected = GLDataFmXrayCross.getRenderDataBundle(fm.mVertices, fm.mHalfEdges, fm.mFaces);
        Bundle xray = fold.getArguments().getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_XRAY_CROSS));
        assertArrayEquals(expected.getFloatArray(RenderKey.key(RenderKey.XRAY_POINT_POSITION)),
                xray.getFloatArray(RenderKey.key(RenderKey.XRAY_POINT_POSITION)), 0f);
        assertEquals(2, fm.sortedFaces.size());
        Bundle overlap = fold.getArguments().getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_OVERLAP));
        assertNotNull(overlap.getBundle(RenderKey.key("BUNDLE_FOLD_OVERLAP_SPLIT_5")));

        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PaintCpFragment);
        // Going back empties the faces of that same folded model object.
        assertTrue(fm.mFaces.isEmpty());
    }

    @Test
    public void faultyPatternReachesTheCheckViewWithItsVertex() throws Exception {
        // A type 2 line from the left edge that ends at the origin leaves a vertex inside the
        // paper, which the check reports.
        Fragment check = fold(-200, 0, 0, 0, 2);
        assertTrue(check instanceof CheckCpFragment);
        assertTrue(glView(activity) instanceof GLSurfaceViewCheckCp);
        assertTrue(cp.pointErrorCheck.contains(new OriPoint(0, 0)));
        // Error points are flattened as x, y pairs, two floats each.
        assertEquals(cp.pointErrorCheck.size() * 2,
                check.getArguments().getFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION_ERROR)).length);
        assertEquals(10, check.getArguments().getByteArray(RenderKey.key(RenderKey.CP_LINE_TYPE)).length);

        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PaintCpFragment);
    }

    @Test
    public void spinnerSwitchesViewsAndButtonsStoreTheMode() {
        FoldCpFragment fold = foldDiagonal();
        selectView(2);
        assertTrue(((ViewGroup) fold.getView()).getChildAt(0) instanceof GLSurfaceViewFoldCpCross);
        // The cross view shows its button row; the rotate button stores false for one-finger move,
        // whose default read here is true.
        assertTrue(activity.findViewById(R.id.cross_button_container).isShown());
        activity.findViewById(R.id.cross_button_rotate).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(FoldCpFragment.PREF_KEY_CROSS_ONE_FINGER_MOVE, true));
        selectView(0);
        // Leaving the cross view hides the buttons again.
        assertFalse(activity.findViewById(R.id.cross_button_container).isShown());
    }

    @Test
    public void slidingTheCrossLineMovesItAlongItsNormalOnly() throws Exception {
        FoldCpFragment fold = foldDiagonal();
        selectView(2);
        GLSurfaceViewFoldCpCross view = (GLSurfaceViewFoldCpCross) ((ViewGroup) fold.getView()).getChildAt(0);
        // The cross view extends the double-view base, so its renderer field is read from that
        // class instead of through the shared helper.
        Field renderer = AbstractDoubleGLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        ((GLSurfaceView.Renderer) renderer.get(view)).onSurfaceChanged(null, 1000, 1000);
        CrossLineManager manager = ProjectDataFragment.findOrCreateRetainFragment(
                activity.getSupportFragmentManager()).getCrossLineManager();
        int start = manager.getCurrentCrossLinePosition();

        // The line starts level, so a level drag away from the centre leaves it where it is and a
        // drag across it moves it.
        MotionEvent down = EditorTestUtil.touchAt(160, 160);
        // (160, 160) maps to (700, 700); the move to (900, 700) is a level drag and the move to
        // (700, 800) a vertical one. The first scroll has zero length and comes before either
        // move.
        view.onScroll(down, down, 0, 0);
        view.onScroll(down, EditorTestUtil.touchAt(320, 160), 0, 0);
        assertEquals(start, manager.getCurrentCrossLinePosition());
        view.onScroll(down, EditorTestUtil.touchAt(160, 240), 0, 0);
        assertNotEquals(start, manager.getCurrentCrossLinePosition());
    }

    @Test
    public void settingsDialogsStoreTheirChoices() {
        foldDiagonal();
        // Item 0 of the x-ray settings list turns on the wire style.
        shadowOf(openSettings()).clickOnItem(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE, false));

        selectView(1);
        AlertDialog overlap = openSettings();
        // The flip box stores its preference on click, with no OK needed.
        overlap.findViewById(R.id.checkbox_overlap_flip).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(FoldCpOverlapSettingsDialogFragment.PREF_KEY_FLIP, false));
        overlap.findViewById(R.id.color_picker_overlap_back).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Opens the hex entry dialog on top of the color picker.
        picker.findViewById(R.id.new_color).performClick();
        idle();
        AlertDialog hex = ShadowAlertDialog.getLatestAlertDialog();
        // Cleared text is no color: OK only closes the dialog.
        ((EditText) hex.findViewById(R.id.edit_text)).setText("");
        hex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        picker.findViewById(R.id.new_color).performClick();
        idle();
        hex = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) hex.findViewById(R.id.edit_text)).setText("123456");
        // Six hex digits get full alpha, so "123456" is stored as 0xff123456 once the picker's OK
        // is pressed.
        hex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xff123456, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(FoldCpOverlapSettingsDialogFragment.PREF_KEY_BACK_COLOR, 0));
        // Closed by hand so the next settings dialog becomes the latest one.
        overlap.dismiss();

        selectView(2);
        AlertDialog cross = openSettings();
        SeekBar angle = cross.findViewById(R.id.seek_bar_angle);
        // Calls the listener as a user drag would (fromUser true); the angle is read from the
        // cross-line manager after OK below.
        shadowOf(angle).getOnSeekBarChangeListener().onProgressChanged(angle, 30, true);
        ((CheckBox) cross.findViewById(R.id.checkbox_cross_button)).performClick();
        // The click on the box above hides the cross buttons at once, before the dialog is
        // confirmed.
        assertFalse(activity.findViewById(R.id.cross_button_container).isShown());
        cross.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(30, ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager())
                .getCrossLineManager().getCurrentCrossLineAngleDeg());
    }

    @Test
    public void exportsTheCurrentViewToDownloads() throws Exception {
        foldDiagonal();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In view 0, item 0 writes Untitled.svg.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String svg = new String(Files.readAllBytes(new File(downloads, "Untitled.svg").toPath()), StandardCharsets.UTF_8);
        // The two faces of the folded square and its outline
        assertEquals(2, svg.split("<polygon").length - 1);
        assertTrue(svg.contains("class=\"bo\""));

        selectView(2);
        activity.findViewById(R.id.fab).performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In the cross view, item 1 is PNG, which needs a second confirmation like the paint
        // screen's PNG export; the image comes out 2000 by 1000 pixels.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(downloads, "Untitled.png").getPath(), options);
        assertEquals(2000, options.outWidth);
        assertEquals(1000, options.outHeight);
    }
}
