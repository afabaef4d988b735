package com.zentevio.oripa.preview;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;
import com.zentevio.oripa.dialog.ProjectCopyDialogFragment;
import com.zentevio.oripa.dialog.ProjectDeleteDialogFragment;
import com.zentevio.oripa.dialog.ProjectRenameDialogFragment;
import com.zentevio.oripa.editor.EditorActivity;
import com.zentevio.oripa.model.renderdata.GLDataCpPreview;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.resource.ProjectValue;

import java.io.File;

/**
 * Shows a read-only crease pattern preview. Copy, rename and delete are reported back to the
 * caller through result extras, and editing hands over to the editor in a new task.
 */
public class PreviewCreasePatternActivity extends AppCompatActivity implements DialogResponder.OnProjectEdit {
    private File srcProjectFile;                    // Project file
    private File srcThumbFile;                      // Thumbnail image file
    /**
     * getInt returns 0, not -1, when the extra is absent, so this default is always overwritten.
     */
    private int adapterPosition = -1;               // position of the caller adapter if this activity is in the project list
    private GLSurfaceViewPreviewCP mGLView;        // surface view that displays the crease pattern

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize info
        Bundle intentExtras = getIntent().getExtras();
        String srcFileNameNoExt = intentExtras.getString(ProjectKey.SRC_FILENAME_NO_EXT.getKey());
        String srcProjectDir = intentExtras.getString(ProjectKey.SRC_PROJECT_DIR_PATH.getKey());
        String srcThumbDir = intentExtras.getString(ProjectKey.SRC_THUMB_DIR_PATH.getKey());
        adapterPosition = intentExtras.getInt(ProjectKey.SRC_ADAPTER_POSITION.getKey());

        // The same extension-less name is used as the child name in both the project and thumbnail
        // directories.
        srcProjectFile = new File(srcProjectDir, srcFileNameNoExt);
        srcThumbFile = new File(srcThumbDir, srcFileNameNoExt);

        setContentView(R.layout.activity_preview_cp);

        Toolbar myToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(myToolbar);
        // back button
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // title is the project file name without extension
        setTitle(srcFileNameNoExt);

        // FAB: edit crease pattern
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::editCreasePattern);

        // get or generate the data that will be rendered
        PreviewDataFragment fragment = PreviewDataFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        // The retained fragment keeps its buffers across recreation, so the project file is parsed
        // only when no data is held yet.
        if (fragment.getVertexPositionBuffer() == null) {
            // no data retained yet: set the render data first
            fragment.setRenderData(GLDataCpPreview.getRenderData(srcProjectFile));
        }

        // initialize the surface view
        mGLView = new GLSurfaceViewPreviewCP(this);
        // put the surface view on behind the FAB
        //noinspection ConstantConditions
        ViewGroup vContainer = findViewById(R.id.main_container);
        // Index 0 puts the surface view below the existing children, so the FAB stays drawn on
        // top.
        vContainer.addView(mGLView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the crease pattern in an editor
     *
     * @param vFAB the FAB clicked to edit the crease pattern
     */
    private void editCreasePattern(View vFAB) {

        // delete shared preferences
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
        // delete temp file
        File tempProjectFile = ProjectValue.getTempSaveFile(getApplicationContext());
        if (tempProjectFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tempProjectFile.delete();
        }

        // put the "Loading" text in place of the FAB
        //noinspection ConstantConditions
        ViewGroup container = findViewById(R.id.main_container);

        TextView loadingText = new TextView(this);
        loadingText.setText(R.string.loading);
        //noinspection deprecation
        loadingText.setTextAppearance(this, android.R.style.TextAppearance_Large);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // disable and hide the button to prevent clicking again and again while it's working
        vFAB.setOnClickListener(null);
        // Index 0 keeps the loading text under any remaining children. The FAB and its label are
        // removed right after, so it cannot be clicked again.
        container.addView(loadingText, 0, params);
        container.removeView((View) vFAB.getParent());

        // stop drawing
        PreviewDataFragment.findOrCreateRetainFragment(getSupportFragmentManager()).setRenderData(GLDataCpPreview.getRenderDataBlank());
        // The render data has just been replaced with blank data. The view is then detached,
        // paused and nulled, so later onResume and onPause calls skip it.
        container.removeView(mGLView);
        mGLView.onPause();
        mGLView = null;

        // The fragment is removed so that a later preview creates a fresh one instead of reusing
        // retained buffers.
        PreviewDataFragment.removeFragment(getSupportFragmentManager());

        // make the editor to edit the crease pattern
        Intent editIntent = new Intent(this, EditorActivity.class)
                .putExtra(ProjectKey.SRC_FILENAME_WITH_EXT.getKey(), srcProjectFile.getName())
                .putExtra(ProjectKey.SRC_PROJECT_DIR_PATH.getKey(), srcProjectFile.getParent())
                .putExtra(ProjectKey.SRC_IS_INTERNAL.getKey(), true);
        // NEW_TASK together with CLEAR_TASK makes the editor the only activity in its task, so
        // back never returns here.
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(editIntent);
        finish();
    }

    /**
     * Returns to the previous activity with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        // Plain RESULT_OK with no data tells the caller that nothing was changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_cp_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up button behaves like back.
            case android.R.id.home:
                // home button: return to the previous activity
                setResult(RESULT_OK);
                finish();
                return true;
            // The dialogs report success through the DialogResponder.OnProjectEdit callbacks
            // below, which set the result and finish.
            case R.id.menu_preview_cp_copy:
                ProjectCopyDialogFragment.newInstance(new ProjectCopyDialogFragment(),
                        srcProjectFile, srcThumbFile, adapterPosition).show(getSupportFragmentManager(),
                        ProjectValue.KEY_DIALOG);
                return true;
            case R.id.menu_preview_cp_rename:
                ProjectRenameDialogFragment.newInstance(new ProjectRenameDialogFragment(),
                        srcProjectFile, srcThumbFile, adapterPosition).show(getSupportFragmentManager(),
                        ProjectValue.KEY_DIALOG);
                return true;
            case R.id.menu_preview_cp_delete:
                ProjectDeleteDialogFragment.newInstance(new ProjectDeleteDialogFragment(),
                        srcProjectFile, srcThumbFile, adapterPosition).show(getSupportFragmentManager(),
                        ProjectValue.KEY_DIALOG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGLView != null) {
            mGLView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGLView != null) {
            mGLView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The view reference is dropped so the destroyed activity's surface view is no longer
        // held.
        mGLView = null;
        super.onDestroy();
    }

    /**
     * Callback methods for dialogs
     */
    @Override
    public void onCopySuccess(String dstFileNameNoExt) {
        // The caller tells outcomes apart by RESULT_CODE.
        // Copy uses this activity's adapterPosition field.
        setResult(RESULT_OK, new Intent()
                        .putExtra(ProjectKey.SRC_ADAPTER_POSITION.getKey(), adapterPosition)
                        .putExtra(ProjectKey.RESULT_CODE.getKey(), ProjectValue.RESULT_CODE_COPY)
                        .putExtra(ProjectKey.RESULT_FILENAME_NO_EXT.getKey(), dstFileNameNoExt));
        finish();
    }

    @Override
    public void onRenameSuccess(int adapterPosition, String dstFileNameNoExt) {
        // The adapterPosition parameter shadows the field, so the value passed in by the dialog is
        // the one returned.
        setResult(RESULT_OK, new Intent()
                .putExtra(ProjectKey.SRC_ADAPTER_POSITION.getKey(), adapterPosition)
                .putExtra(ProjectKey.RESULT_CODE.getKey(), ProjectValue.RESULT_CODE_RENAME)
                .putExtra(ProjectKey.RESULT_FILENAME_NO_EXT.getKey(), dstFileNameNoExt));
        finish();
    }

    @Override
    public void onDeleteSuccess(int adapterPosition, String nullCaller) {
        setResult(RESULT_OK, new Intent()
                .putExtra(ProjectKey.SRC_ADAPTER_POSITION.getKey(), adapterPosition)
                .putExtra(ProjectKey.RESULT_CODE.getKey(), ProjectValue.RESULT_CODE_DELETE)
                .putExtra(ProjectKey.RESULT_FILENAME_NO_EXT.getKey(), nullCaller));
        finish();
    }

    @Override
    public void onDeleteMultiple() {
        // not needed (cannot delete multiple here)
    }
}
