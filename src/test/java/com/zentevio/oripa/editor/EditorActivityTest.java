/*
 * Drives the editor activity through the ways of leaving it, the save on stop and the export
 * dialog, then checks the files each leaves behind. Edits are two corner taps. Results are read
 * back by loading the written file into a fresh crease pattern and counting lines: four means the
 * untouched default square, five the square plus one diagonal. Each step that posts work is
 * followed by an idle of the main looper before a dialog or file is inspected.
 */
package com.zentevio.oripa.editor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.zentevio.oripa.ProjectsActivity;
import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.glview.GLSurfaceViewPaintCp;
import com.zentevio.oripa.io.export.ExporterOpxc;
import com.zentevio.oripa.io.load.LoaderOpxc;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.resource.ProjectValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.zentevio.oripa.editor.EditorTestUtil.glView;
import static com.zentevio.oripa.editor.EditorTestUtil.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Saved projects land here without an extension, so tests look them up as "Untitled" or "owl".
     */
    private final File projectDir = ProjectValue.getProjectDirectory(RuntimeEnvironment.getApplication());
    /**
     * Thumbnails are stored here under the same name as their project.
     */
    private final File thumbDir = ProjectValue.getThumbDirectory(RuntimeEnvironment.getApplication());
    /**
     * Every export in these tests is read back from this public folder on the shadowed external
     * storage.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Runs before each test because exports write to external storage; the permission test later
     * switches the state to unmounted within its own run.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs every task queued on the main looper, so dialogs, saves and activity starts posted by a
     * click exist before the test looks for them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tapping (-200, -200) then (200, 200) with the starting tool adds one line between opposite
     * corners of the default square, which the line counts rely on.
     */
    private static void drawDiagonal(EditorActivity activity) throws Exception {
        GLSurfaceViewPaintCp view = glView(activity);
        tap(view, -200, -200);
        tap(view, 200, 200);
    }

    /**
     * Reading the file into a new pattern, rather than the editor's own one, shows what actually
     * reached disk.
     */
    private static int lineCount(File dir, String name) {
        CreasePattern cp = new CreasePattern();
        LoaderOpxc.getCreasePattern(name, dir, cp);
        return cp.lineMVFB.size();
    }

    /**
     * Robolectric keeps the latest dialog per test, so a null result only shows that no dialog has
     * appeared yet; the unchanged case runs first, before any dialog exists.
     */
    private AlertDialog pressBack(EditorActivity activity) {
        activity.onBackPressed();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Writes the four-line default square as a project file, then opens it as the project list
     * would, passing name, folder and internal flag as extras.
     */
    private EditorActivity openSaved(String name) throws Exception {
        CreasePattern cp = new CreasePattern();
        cp.initializeDefaultSquare();
        projectDir.mkdirs();
        Files.write(new File(projectDir, name).toPath(), ExporterOpxc.getCreasePattern(cp));
        return EditorTestUtil.start(new Intent()
                .putExtra(ProjectKey.SRC_FILENAME_WITH_EXT.getKey(), name)
                .putExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey(), projectDir.getPath())
                .putExtra(ProjectKey.SRC_IS_INTERNAL.getKey(), true)).get();
    }

    @Test
    public void leavingSavesCopiesOrDiscards() throws Exception {
        // Unchanged: straight back to the projects screen
        EditorActivity unchanged = EditorTestUtil.startNew();
        assertNull(pressBack(unchanged));
        assertEquals(ProjectsActivity.class.getName(),
                shadowOf(unchanged).getNextStartedActivity().getComponent().getClassName());

        // A changed new project is saved with its thumbnail.
        EditorActivity fresh = EditorTestUtil.startNew();
        drawDiagonal(fresh);
        // For a new project the positive button saves it as "Untitled" and then returns to the
        // project list.
        click(pressBack(fresh), AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, lineCount(projectDir, "Untitled"));
        assertTrue(BitmapFactory.decodeFile(new File(thumbDir, "Untitled").getPath()).getWidth() > 0);
        assertEquals(ProjectsActivity.class.getName(),
                shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
        // After the save, no temporary save file is left.
        assertFalse(ProjectValue.getTempSaveFile(fresh).exists());

        // An existing one: a copy, then the current file
        EditorActivity existing = openSaved("owl");
        drawDiagonal(existing);
        AlertDialog dialog = pressBack(existing);
        // Item 1 of the choice list writes the edit to a new "owl_copy" and leaves "owl" at four
        // lines, as the asserts below check.
        shadowOf(dialog).clickOnItem(1);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, lineCount(projectDir, "owl_copy"));
        assertEquals(4, lineCount(projectDir, "owl"));
        assertTrue(new File(thumbDir, "owl_copy").exists());

        // A dot belongs to a saved project's name: the edit goes to owl.v2, not to owl.
        existing = openSaved("owl.v2");
        drawDiagonal(existing);
        click(pressBack(existing), AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, lineCount(projectDir, "owl.v2"));
        // Still four lines: the name was not cut at its dot, so "owl" was not overwritten.
        assertEquals(4, lineCount(projectDir, "owl"));

        // Discarding writes nothing.
        EditorActivity discarded = EditorTestUtil.startNew();
        drawDiagonal(discarded);
        click(pressBack(discarded), AlertDialog.BUTTON_NEGATIVE);
        // Only the four files written above remain: Untitled, owl, owl_copy and owl.v2.
        assertEquals(4, projectDir.list().length);
        assertTrue(discarded.isFinishing());
    }

    @Test
    public void stoppingWithAnEditWritesTheTempFile() throws Exception {
        ActivityController<EditorActivity> controller = EditorTestUtil.start(new Intent());
        drawDiagonal(controller.get());
        // Pausing and stopping alone writes the unsaved edit; its five lines are read back from
        // wherever the temp file lives.
        controller.pause().stop();
        File temp = ProjectValue.getTempSaveFile(controller.get());
        assertEquals(5, lineCount(temp.getParentFile(), temp.getName()));
    }

    /**
     * The floating button opens the export list; the item index picks the file type and the
     * positive button starts the write.
     */
    private void export(EditorActivity activity, int item) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void exportsEachFileTypeToDownloads() throws Exception {
        // Granted up front so the export writes at once instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = EditorTestUtil.startNew();
        drawDiagonal(activity);

        // Item 0 writes Untitled.opx and item 1 Untitled.svg, named after the new project.
        export(activity, 0);
        String opx = new String(Files.readAllBytes(new File(downloads, "Untitled.opx").toPath()), StandardCharsets.UTF_8);
        assertTrue(opx.contains("<int>2</int>"));
        export(activity, 1);
        String svg = new String(Files.readAllBytes(new File(downloads, "Untitled.svg").toPath()), StandardCharsets.UTF_8);
        assertTrue(svg.contains("class=\"mo\""));

        export(activity, 2);
        // The PNG export asks one more question, so that dialog must be confirmed too.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, which is enough to read the width.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(downloads, "Untitled.png").getPath(), options);
        assertEquals(1000, options.outWidth);
    }

    @Test
    public void refusedPermissionOrStorageShowsTheErrorAndWritesNothing() throws Exception {
        // No permission is granted in this test, so the first press asks for it.
        EditorActivity activity = EditorTestUtil.startNew();
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request as the system would, with request code 1 and a denial.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(activity.getString(R.string.paint_dialog_export_no_permission_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With storage unmounted the same button shows the write error instead, and no
        // Untitled.opx is left behind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(activity.getString(R.string.dialog_external_storage_write_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new File(downloads, "Untitled.opx").exists());
    }
}
