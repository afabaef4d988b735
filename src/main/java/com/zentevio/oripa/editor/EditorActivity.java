/*
 * Hosts the crease-pattern editor full screen. On a first start it settles the project's base file
 * name, loads or builds a crease pattern and stores it, with a new folded model, in a retained
 * ProjectDataFragment; after recreation it reads them back from there instead. Back goes to the
 * content fragment, and onCloseProject either exits at once or shows a save prompt whose answers
 * come back through the OnSaveOption methods. Each of those answers ends in cleanAndExit, which
 * clears the shared state and returns to ProjectsActivity. onStop writes an unsaved pattern to a
 * temp file, which cleanAndExit deletes.
 */
package com.zentevio.oripa.editor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zentevio.oripa.ProjectsActivity;
import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;
import com.zentevio.oripa.dialog.ErrorDialogFragment;
import com.zentevio.oripa.dialog.SaveExistingDialogFragment;
import com.zentevio.oripa.dialog.SaveNewDialogFragment;
import com.zentevio.oripa.io.FileUtil;
import com.zentevio.oripa.io.export.Exporter;
import com.zentevio.oripa.io.export.ExporterImage;
import com.zentevio.oripa.io.export.ExporterOpxc;
import com.zentevio.oripa.io.load.LoaderCp;
import com.zentevio.oripa.io.load.LoaderOpx;
import com.zentevio.oripa.io.load.LoaderOpxc;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.FileType;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.resource.ProjectValue;
import com.zentevio.oripa.util.DisplayUtil;

import java.io.File;

public class EditorActivity extends AppCompatActivity implements DialogResponder.OnSaveOption {
    /**
     * Base name, without extension, of the project and thumbnail files in internal storage; it is
     * kept in the retained fragment alongside the pattern.
     */
    private String srcFilenameNoExt;
    private CreasePattern mCP;
    private FoldedModel mFM;
    private Exporter mExporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is added, so this comes before
        // the fragment transaction at the end of onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        this.mExporter = new Exporter(this);

        Bundle extras = getIntent().getExtras();
        // False when there are no extras or the key is absent, so a missing flag is treated as an
        // outside file.
        boolean isInternal = extras != null && extras.getBoolean(ProjectKey.SRC_IS_INTERNAL.getKey());

        // The retained fragment outlives configuration changes, so after a rotation mCP is already
        // set here and the load below is skipped.
        ProjectDataFragment dataFragment = ProjectDataFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        mCP = dataFragment.getCP();
        mFM = dataFragment.getFM();
        srcFilenameNoExt = dataFragment.getSrcFilenameNoExt();

        if (mCP == null) {
            String srcFilenameWithExt = null;
            String srcProjectPathName = null;

            if (extras == null) {
                // New
                srcFilenameNoExt = mExporter.getNewUniqueInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, getString(R.string.paint_cp_title)).getName();

            } else {
                srcFilenameWithExt = extras.getString(ProjectKey.SRC_FILENAME_WITH_EXT.getKey());
                srcProjectPathName = extras.getString(ProjectKey.SRC_PROJECT_DIR_PATH.getKey());
                // A saved project's file name has no extension; only an outside file loses one.
                srcFilenameNoExt = isInternal ? srcFilenameWithExt : FileUtil.getFilenameNoExt(srcFilenameWithExt);
                // For an outside file only the name returned by getNewUniqueInternalFile is kept,
                // e.g. crane.opx becomes crane and then that result's name; the original name and
                // path are still used to load.
                if (!isInternal) {
                    srcFilenameNoExt = mExporter.getNewUniqueInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, srcFilenameNoExt).getName();
                }
            }

            // Loading uses the name with extension and the source directory, not the internal base
            // name chosen above.
            mCP = loadCreasePattern(srcFilenameWithExt, srcProjectPathName, isInternal);
            mFM = new FoldedModel();

            dataFragment.setCP(mCP);
            dataFragment.setFM(mFM);
            dataFragment.setSrcFilenameNoExt(srcFilenameNoExt);
        }

        // After recreation the fragment manager restores the existing content fragment, so
        // PaintCpFragment is added only when nothing is there; adding it again would stack a
        // second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PaintCpFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's own Back handling runs only when no fragment fills the content area;
        // otherwise that fragment must implement BackPressListener.
        Fragment backPressListenerFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (backPressListenerFragment == null) {
            super.onBackPressed();
        } else {
            ((BackPressListener) backPressListenerFragment).onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Autosaves only modified work. cleanAndExit sets mCP to null before finish, so the onStop
        // that follows skips this and does not recreate the temp file it just deleted.
        if (mCP != null && mCP.modified) {
            byte[] writeBytes = ExporterOpxc.getCreasePattern(mCP);
            File outFile = ProjectValue.getTempSaveFile(this.getApplicationContext());
            this.mExporter.writeToInternalStorage(outFile, writeBytes);
        }
    }

    /**
     * Three cases: no directory builds the default square, an internal project loads as opxc, and
     * an outside file picks a loader by case-insensitive extension. Outside files are marked
     * modified so closing prompts for a save into internal storage. An unrecognised extension
     * returns the freshly constructed pattern untouched.
     */
    private CreasePattern loadCreasePattern(String srcFilenameWithExt, String srcProjectPathName, boolean isInternal) {
        CreasePattern loadCP = new CreasePattern();

        if (srcProjectPathName == null) {
            loadCP.initializeDefaultSquare();

        } else if (isInternal) {
            LoaderOpxc.getCreasePattern(srcFilenameWithExt, new File(srcProjectPathName), loadCP);

        } else {
            String fileExt = FileUtil.getFileExt(srcFilenameWithExt);
            File projectDir = new File(srcProjectPathName);

            if (fileExt.equalsIgnoreCase(FileType.OPX.getExtension())) {
                LoaderOpx.getCreasePattern(srcFilenameWithExt, projectDir, loadCP);
                loadCP.modified = true;

            } else if (fileExt.equalsIgnoreCase(FileType.OPXC.getExtension())) {
                LoaderOpxc.getCreasePattern(srcFilenameWithExt, projectDir, loadCP);
                loadCP.modified = true;

            } else if (fileExt.equalsIgnoreCase(FileType.CP.getExtension())) {
                LoaderCp.getCreasePattern(srcFilenameWithExt, projectDir, loadCP);
                loadCP.modified = true;
            }
        }
        return loadCP;
    }

    /**
     * Which prompt is shown depends on whether a project file with this base name already exists.
     * An unmodified pattern exits straight away with no prompt.
     */
    void onCloseProject() {
        if (mCP.modified) {
            File internalFileCheck = mExporter.getNewInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, srcFilenameNoExt);

            DialogFragment newFragment = internalFileCheck.exists()
                    ? new SaveExistingDialogFragment() : new SaveNewDialogFragment();
            newFragment.show(getSupportFragmentManager(), ProjectValue.KEY_DIALOG);

        } else {
            cleanAndExit();
        }
    }

    /**
     * Clears the folded model and the cross lines after popping the back stack, so neither carries
     * over into the next fold.
     */
    void returnToPaintFragment() {
        getSupportFragmentManager().popBackStack();
        mFM.clear();

        ProjectDataFragment dataFragment = ProjectDataFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        dataFragment.getCrossLineManager().clear();
    }

    /**
     * Checks before an export to Downloads. The writable-storage check comes first: without
     * writable storage, asking for permission would not help. Without the write permission it is
     * requested (from Marshmallow on). Either failure returns false.
     */
    boolean checkCanWriteToDownloads() {
        if (!FileUtil.isExternalStorageWritable()) {
            ErrorDialogFragment.newInstance(R.string.dialog_external_storage_write_error_text)
                    .show(getSupportFragmentManager(), ProjectValue.KEY_DIALOG);
            return false;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                !FileUtil.hasWriteExternalStoragePermission(this)) {
            // The permission request is answered later, so false is returned now; the export has
            // to be started again once permission is granted.
            requestWritePermission();
            return false;
        }
        return true;
    }

    @TargetApi(23)
    void requestWritePermission() {
        // Request code 1 is the value onRequestPermissionsResult checks for.
        this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A grant shows nothing; only a denial or a cancelled request shows the error dialog.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // If request is cancelled, the result arrays are empty.
                ErrorDialogFragment.newInstance(R.string.paint_dialog_export_no_permission_text)
                        .show(getSupportFragmentManager(), ProjectValue.KEY_DIALOG);
            }
        }
    }

    /**
     * Clears all default shared preferences, deletes the autosave, drops the pattern and model,
     * and opens ProjectsActivity as a new task.
     */
    private void cleanAndExit() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();

        File tempFile = ProjectValue.getTempSaveFile(this);
        if (tempFile.exists()) tempFile.delete();

        mCP.modified = false;
        mCP.clearAll();
        mCP = null;
        mFM = null;

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        ProjectDataFragment dataFragment = ProjectDataFragment.findOrCreateRetainFragment(fragmentManager);
        // The state machine is reset while the retained fragment still exists, since
        // removeFragment discards it right after.
        dataFragment.getStateMachineManager().resetMachine();
        ProjectDataFragment.removeFragment(fragmentManager);

        // If paint fragment is loaded, remove it
        Fragment painitngFragment = fragmentManager.findFragmentById(android.R.id.content);
        if (painitngFragment != null) {
            this.getSupportFragmentManager().beginTransaction().remove(painitngFragment).commit();
        }

        Intent intent = new Intent(this, ProjectsActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so Back from ProjectsActivity does not come
        // back to this editor.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        finish();
    }

    /**
     * Writes the pattern as opxc, then a square thumbnail sized from a dp constant, then exits;
     * the bitmap is recycled only after it has been written.
     */
    private void saveChanges(File outFileOpxc, File outFileThumb) {
        byte[] writeBytes = ExporterOpxc.getCreasePattern(mCP);
        this.mExporter.writeToInternalStorage(outFileOpxc, writeBytes);

        // The cast truncates any fractional pixel count.
        int thumbSize = (int) DisplayUtil.getPixelFromDp(this.getApplicationContext(), Constant.SINGLE_GRID_IMAGE_DIMEN_DP);
        Bitmap writeBitmap = ExporterImage.getCreasePatternThumb(thumbSize, thumbSize, mCP);
        this.mExporter.writeToInternalStorage(outFileThumb, writeBitmap);
        writeBitmap.recycle();

        cleanAndExit();
    }

    @Override
    public void saveChangesToCurrent() {
        // Overwrites the files named after srcFilenameNoExt in both the project and thumbnail
        // subdirectories.
        File outFileOpxc = this.mExporter.getNewInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, srcFilenameNoExt);
        File outFileThumb = this.mExporter.getNewInternalFile(ProjectValue.THUMBNAIL_SUBDIRECTORY, srcFilenameNoExt);
        saveChanges(outFileOpxc, outFileThumb);
    }

    @Override
    public void saveChangesToCopy() {
        File outFileOpxc = this.mExporter.getNewCopyInternalFile(ProjectValue.PROJECT_SUBDIRECTORY, srcFilenameNoExt);
        // The thumbnail is named after the copy's file, so the copy and its thumbnail share one
        // name.
        File outFileThumb = this.mExporter.getNewInternalFile(ProjectValue.THUMBNAIL_SUBDIRECTORY, outFileOpxc.getName());
        saveChanges(outFileOpxc, outFileThumb);
    }

    @Override
    public void discardChanges() {
        // Writes nothing; cleanAndExit also deletes the autosave, so the unsaved work is gone.
        cleanAndExit();
    }
}
