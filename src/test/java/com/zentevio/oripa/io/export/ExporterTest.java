/*
 * Tests Exporter, ExporterOpxc and ExporterImage against Robolectric storage. It covers writing
 * project and thumbnail files to internal storage and choosing unique names when copying or
 * renaming through the preview activity's dialogs. It also covers writing a file to Downloads and
 * rendering crease-pattern and folded-model images at requested sizes. squareWithValleyDiagonal
 * and saveProject build a stored project pair that the copy, rename and Downloads tests start
 * from. previewAction launches the preview on such a project and returns the name it reports back.
 */
package com.zentevio.oripa.io.export;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.zentevio.oripa.R;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.foldedmodel.CrossLineManager;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.model.renderdata.GLDataFmOverlap;
import com.zentevio.oripa.model.renderdata.GLDataFmXrayCross;
import com.zentevio.oripa.preview.PreviewCreasePatternActivity;
import com.zentevio.oripa.resource.FileType;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.resource.ProjectValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExporterTest {
    /**
     * Built over the application context; JUnit makes a new test instance per method, so each test
     * gets its own exporter.
     */
    private final Exporter exporter = new Exporter(RuntimeEnvironment.getApplication());

    /**
     * Default square plus one corner-to-corner line of type 3, used both as a saved project and as
     * the input to image rendering and folding.
     */
    private static CreasePattern squareWithValleyDiagonal() {
        CreasePattern cp = new CreasePattern();
        cp.initializeDefaultSquare();
        cp.addLineCheckNoException(new OriPoint(-200, -200), new OriPoint(200, 200), (byte) 3);
        return cp;
    }

    private File saveProject(String name) {
        // The project file and its thumbnail share one name in separate subdirectories; the
        // thumbnail's single byte is enough since only its existence is checked.
        File data = exporter.getNewInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, name);
        exporter.writeToInternalStorage(data, ExporterOpxc.getCreasePattern(squareWithValleyDiagonal()));
        exporter.writeToInternalStorage(exporter.getNewInternalFile(ProjectValue.THUMBNAIL_SUBDIRECTORY, name),
                new byte[] {4});
        return data;
    }

    /**
     * Runs one of the preview's menu dialogs to its positive button and returns the result's name.
     */
    private String previewAction(String name, int menuItem, String typed) {
        // Both directory paths, the name and an adapter position go in as extras, which is how the
        // preview activity locates the project and its thumbnail.
        File projectDir = ProjectValue.getProjectDirectory(RuntimeEnvironment.getApplication());
        File thumbDir = ProjectValue.getThumbDirectory(RuntimeEnvironment.getApplication());
        PreviewCreasePatternActivity preview = Robolectric.buildActivity(PreviewCreasePatternActivity.class,
                new Intent().putExtra(ProjectKey.SRC_FILENAME_NO_EXT.getKey(), name)
                        .putExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey(), projectDir.getPath())
                        .putExtra(ProjectKey.SRC_THUMB_DIR_PATH.getKey(), thumbDir.getPath())
                        .putExtra(ProjectKey.SRC_ADAPTER_POSITION.getKey(), 0)).setup().get();
        // The menu item opens a dialog; idling the looper makes it show before it is looked up.
        shadowOf(preview).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Copy passes null and keeps whatever the dialog offers, while rename passes the wanted
        // name into the dialog's edit text.
        if (typed != null) ((EditText) dialog.findViewById(R.id.edit_text)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen name comes back in the activity's result intent, not from the file system.
        return shadowOf(preview).getResultIntent().getStringExtra(ProjectKey.RESULT_FILENAME_NO_EXT.getKey());
    }

    @Test
    public void copyAndRenameTakeTheNamesExporterChooses() {
        File data = saveProject("fox");

        // "fox_copy" is free the first time; on the second copy it is taken, so "_1" is appended;
        // the thumbnail is copied under the same chosen name.
        assertEquals("fox_copy", previewAction("fox", R.id.menu_preview_cp_copy, null));
        assertEquals("fox_copy_1", previewAction("fox", R.id.menu_preview_cp_copy, null));
        assertTrue(exporter.getNewInternalFile(ProjectValue.THUMBNAIL_SUBDIRECTORY, "fox_copy_1").exists());

        // A rename onto a taken name gets a free one.
        assertEquals("fox_copy_2", previewAction("fox", R.id.menu_preview_cp_rename, "fox_copy"));
        // Rename moves the project, so the old file is gone, and "fox" becomes free again, which
        // is why getNewUniqueInternalFile returns it unchanged.
        assertFalse(data.exists());
        assertTrue(exporter.getNewInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, "fox_copy_2").exists());
        assertEquals("fox", exporter.getNewUniqueInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, "fox").getName());
    }

    @Test
    public void internalFilesReadBackTheSame() throws Exception {
        // Raw bytes written to internal storage must read back byte for byte.
        File data = exporter.getNewInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, "bytes");
        exporter.writeToInternalStorage(data, new byte[] {7, 8, 9});
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(data.toPath()));

        File thumb = exporter.getNewInternalFile(ProjectValue.THUMBNAIL_SUBDIRECTORY, "bitmap");
        // A 30 by 20 bitmap is written and decoded again; only its size is compared, not its
        // pixels.
        exporter.writeToInternalStorage(thumb, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        Bitmap read = BitmapFactory.decodeFile(thumb.getPath());
        assertEquals(30, read.getWidth());
        assertEquals(20, read.getHeight());
    }

    @Test
    public void downloadsFileHasTheTypesExtension() {
        File project = saveProject("crane");
        // The activity serves only as the context writeToDownloads needs, so the project path
        // extra is enough.
        PreviewCreasePatternActivity activity = Robolectric.buildActivity(PreviewCreasePatternActivity.class,
                new Intent().putExtra(ProjectKey.SRC_FILENAME_NO_EXT.getKey(), "crane")
                        .putExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey(), project.getParent())).setup().get();
        // The saved name is the given name plus the type's extension, "crane.svg", and its length
        // of 6 is the byte count of "<svg/>".
        exporter.writeToDownloads(activity, FileType.SVG, "crane", "<svg/>".getBytes());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "crane.svg");
        assertTrue(file.exists());
        assertEquals(6, file.length());
    }

    @Test
    public void imagesHaveTheAskedSizeAndConfig() {
        CreasePattern cp = squareWithValleyDiagonal();
        // The thumbnail is rendered as RGB_565 while the full crease-pattern image is ARGB_8888,
        // both at the asked size.
        assertSize(ExporterImage.getCreasePatternThumb(40, 40, cp), 40, 40, Bitmap.Config.RGB_565);
        assertSize(ExporterImage.getCreasePattern(64, 64, cp, true, true), 64, 64, Bitmap.Config.ARGB_8888);

        // Folding is attempted only for a flat-foldable pattern; foldWithoutOverlap runs before
        // foldWithOverlap, and both bundles and the cross lines are built from the folded result.
        assertTrue(cp.isFlatFoldable());
        FoldedModel fm = new FoldedModel();
        fm.foldWithoutOverlap(cp);
        fm.foldWithOverlap();
        Bundle xray = GLDataFmXrayCross.getRenderDataBundle(fm.mVertices, fm.mHalfEdges, fm.mFaces);
        Bundle overlap = GLDataFmOverlap.getRenderDataBundleSplit(fm.sortedFaces, fm.sortedFacesReverse, true);
        CrossLineManager crossLines = new CrossLineManager();
        crossLines.getNew(fm);

        assertSize(ExporterImage.getFoldedModelXray(50, 50, fm.foldedModelHalfSize, xray, false, true),
                50, 50, Bitmap.Config.ARGB_8888);
        assertSize(ExporterImage.getFoldedModelOverlap(50, 50, fm.foldedModelHalfSize, overlap, false, true,
                true, 2f, 0xffff91ae, 0xff00b7d9, 0xff505050), 50, 50, Bitmap.Config.ARGB_8888);
        // The cross-section image is asked for at 100 by 50 to check that width and height are
        // honored separately.
        assertSize(ExporterImage.getFoldedModelCross(100, 50, cp.minMaxCheck, fm.foldedModelHalfSize, false,
                xray, crossLines.getCrossLineRenderData(), false), 100, 50, Bitmap.Config.ARGB_8888);
    }

    /**
     * Checks width, height and pixel config together, since each export path is expected to pick
     * its own config.
     */
    private static void assertSize(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        assertEquals(config, bitmap.getConfig());
    }
}
