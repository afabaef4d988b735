/*
 * Robolectric tests of the project list: setUp saves three crease patterns with distinct
 * modification times, two with thumbnails, and each test drives the list, the floating button's
 * popup, the preview activity and the menu dialogs. The checks cover the visible row names, the
 * started intents and the files left on disk. Helpers measure and lay out the RecyclerViews by
 * hand so their rows exist, and run the main looper after clicks so posted work and dialogs are
 * there before the assertions.
 */
package com.zentevio.oripa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentevio.oripa.editor.EditorActivity;
import com.zentevio.oripa.io.export.ExporterOpxc;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.preview.PreviewCreasePatternActivity;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.resource.ProjectValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectsActivityTest {
    /**
     * Both directories come from the Robolectric application; setUp creates them before any
     * project is saved.
     */
    private final File projectDir = ProjectValue.getProjectDirectory(RuntimeEnvironment.getApplication());
    private final File thumbDir = ProjectValue.getThumbDirectory(RuntimeEnvironment.getApplication());
    private ProjectsActivity activity;

    /**
     * Runs everything queued on the main looper; without it, work posted by a click or menu item
     * would not have run when the next line looks for its result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a default square crease pattern in the project format under a name with no extension,
     * then back-dates the file so the list order is fixed.
     */
    private void save(String name, long modified, boolean thumb) throws Exception {
        CreasePattern cp = new CreasePattern();
        cp.initializeDefaultSquare();
        File file = new File(projectDir, name);
        Files.write(file.toPath(), ExporterOpxc.getCreasePattern(cp));
        file.setLastModified(modified);
        if (thumb) {
            // A thumbnail has the same file name as its project, in the thumbnail directory.
            Files.copy(getClass().getResourceAsStream("/thumb.png"), new File(thumbDir, name).toPath());
        }
    }

    @Before
    public void setUp() throws Exception {
        projectDir.mkdirs();
        thumbDir.mkdirs();
        // Newest first gives bird, crab, Ant; Ant is the only project with no thumbnail.
        save("bird", 3_000_000L, true);
        save("Ant", 1_000_000L, false);
        save("crab", 2_000_000L, true);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        idle();
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.project_list);
        // Rows exist only after measure and layout; 1000 x 4000 px is tall enough for all three
        // rows, so child i is item i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private List<String> names() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.project_name)).getText().toString());
        }
        return names;
    }

    private void chooseFabItem(int index) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // A spec of 0 is UNSPECIFIED, so the items measure to their content before the fixed
        // layout.
        items.measure(0, 0);
        items.layout(0, 0, 500, 500);
        // Index 0 is the new project item and index 1 the import item, as the tests below use
        // them.
        items.getChildAt(index).performClick();
        idle();
    }

    /**
     * Native graphics decode the thumbnail files for real, so the broken one really fails.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsProjectsNewestFirstOrByName() throws Exception {
        // A thumbnail that is no image does not stop the list.
        Files.write(new File(thumbDir, "crab").toPath(), new byte[] {1, 2, 3});
        // A new activity is built so its list is made after the broken thumbnail is written.
        activity = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        assertEquals(List.of("bird", "crab", "Ant"), names());
        ImageView antThumb = list().getChildAt(2).findViewById(R.id.project_thumb);
        // Ant has no thumbnail, so its row shows the logo drawable.
        assertEquals(R.drawable.oripa_logo_v3, shadowOf(antThumb.getDrawable()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.menu_projects_sort_name);
        assertEquals(List.of("Ant", "bird", "crab"), names());
    }

    @Test
    public void newProjectStartsTheEditorWithNoExtras() {
        chooseFabItem(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        // No extras means the editor gets no source file to open.
        assertNull(started.getExtras());
    }

    @Test
    public void importOpensTheChosenDownloadsFile() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Only the two crease pattern files are offered, so the extension check ignores case and
        // drops notes.txt; a.OPX comes first, which makes item 1 b.cp.
        for (String name : new String[] {"b.cp", "a.OPX", "notes.txt"}) {
            Files.write(new File(downloads, name).toPath(), new byte[0]);
        }
        chooseFabItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("b.cp", started.getStringExtra(ProjectKey.SRC_FILENAME_WITH_EXT.getKey()));
        assertEquals(downloads.getPath(), started.getStringExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey()));
        // The default is true, so a missing extra would fail this check.
        assertFalse(started.getBooleanExtra(ProjectKey.SRC_IS_INTERNAL.getKey(), true));
    }

    /**
     * Opens the preview of the list's first project, runs a menu dialog there and hands its result
     * back.
     */
    private void previewRoundTrip(int menuItem, String typed) {
        // The first row is the newest project; it opens the preview for a result with the preview
        // request code.
        list().getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProjectValue.REQUEST_CODE_PREVIEW, forResult.requestCode);
        PreviewCreasePatternActivity preview =
                Robolectric.buildActivity(PreviewCreasePatternActivity.class, forResult.intent).setup().get();
        shadowOf(preview).clickMenuItem(menuItem);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Copy and delete have no text to type, so they pass null.
        if (typed != null) ((EditText) dialog.findViewById(R.id.edit_text)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Hands the preview's result back as the activity would receive it, so the list reloads.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
    }

    @Test
    public void previewCopyRenameDeleteComeBackToTheList() {
        previewRoundTrip(R.id.menu_preview_cp_copy, null);
        // bird_copy is the newest file, so it comes first.
        assertEquals(List.of("bird_copy", "bird", "crab", "Ant"), names());

        // The copy is renamed onto a taken name and gets a free one.
        previewRoundTrip(R.id.menu_preview_cp_rename, "bird");
        // Renaming the copy onto the taken name "bird" gives bird_1, following the name_N rule.
        assertEquals(List.of("bird_1", "bird", "crab", "Ant"), names());

        previewRoundTrip(R.id.menu_preview_cp_delete, null);
        // The deleted one is bird_1, the first row.
        assertEquals(3, names().size());
        assertEquals(3, projectDir.list().length);

        // The preview's edit button opens the project in the editor.
        list().getChildAt(0).performClick();
        Intent previewIntent = shadowOf(activity).getNextStartedActivity();
        PreviewCreasePatternActivity preview =
                Robolectric.buildActivity(PreviewCreasePatternActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.fab).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The default is false, so a missing extra would fail.
        assertTrue(edit.getBooleanExtra(ProjectKey.SRC_IS_INTERNAL.getKey(), false));
    }

    @Test
    public void selectedProjectsAreDeletedTogether() {
        // The long click starts selection with bird; the plain click then adds crab.
        list().getChildAt(0).performLongClick();
        list().getChildAt(1).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_projects_delete);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Ant"), names());
        assertEquals(1, projectDir.list().length);
        // Both deleted projects had thumbnails and Ant had none, so the thumbnail directory ends
        // up empty.
        assertEquals(0, thumbDir.list().length);
    }

    @Test
    public void aboutShowsTheVersion() {
        // The about dialog shows the app version in its app_version text.
        shadowOf(activity).clickMenuItem(R.id.menu_projects_about);
        idle();
        TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_version);
        assertEquals("Version 0.2.3.3", version.getText().toString());
    }
}
