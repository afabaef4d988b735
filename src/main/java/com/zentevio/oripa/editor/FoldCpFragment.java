/*
 * Shows the folded model held by the retained ProjectDataFragment in one of three OpenGL views
 * (x-ray, overlap, cross-line) and exports whichever view is selected. All three views are built
 * once per view creation, but only one sits at child index 0 of the root layout; the spinner swaps
 * it there. Settings and export dialogs are shown with this fragment as their target and call back
 * through the DialogResponder methods below, which forward changes to the matching view and
 * request a redraw. Export runs from the floating button to the file-type dialog, then writes SVG
 * directly or asks for a PNG size first.
 */
package com.zentevio.oripa.editor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;
import com.zentevio.oripa.dialog.ExportExternalDialogFragment;
import com.zentevio.oripa.dialog.ExportPngSquareDialogFragment;
import com.zentevio.oripa.editor.glview.GLSurfaceViewFoldCpCross;
import com.zentevio.oripa.editor.glview.GLSurfaceViewFoldCpOverlap;
import com.zentevio.oripa.editor.glview.GLSurfaceViewFoldCpXray;
import com.zentevio.oripa.io.export.Exporter;
import com.zentevio.oripa.io.export.ExporterImage;
import com.zentevio.oripa.io.export.ExporterSvg;
import com.zentevio.oripa.model.foldedmodel.CrossLine;
import com.zentevio.oripa.model.foldedmodel.CrossLineManager;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.FileType;
import com.zentevio.oripa.resource.ProjectValue;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.util.MinMaxDouble;

/* Displays the folded model in one of three views (x-ray, overlap or
   cross-line), chosen with a spinner, and exports the current view.
*/
public class FoldCpFragment extends Fragment implements
        DialogResponder.OnFoldCpSettings, DialogResponder.OnSelectExportFileType,
        DialogResponder.OnExportPng, BackPressListener {

    /**
     * Shared with FoldCpXraySettingsDialogFragment, which writes it; read here with a default of
     * false when exporting x-ray and cross-line images.
     */
    public static final String PREF_KEY_XRAY_STYLE_WIRE =
            "FoldCpFragment.xrayStyleWire";
    /**
     * True means one-finger move and false means one-finger rotate; updateGLView reads it with a
     * default of true to set the button icons.
     */
    public static final String PREF_KEY_CROSS_ONE_FINGER_MOVE =
            "FoldCpFragment.crossOneFingerMove";

    private GLSurfaceViewFoldCpXray mGLViewXray;
    private GLSurfaceViewFoldCpOverlap mGLViewOverlap;
    private GLSurfaceViewFoldCpCross mGLViewCross;
    private FoldedModel mFM;
    private String srcFilenameNoExt;

    /**
     * Comes from the retained fragment rather than being created here, so its cross-line angle and
     * position are kept when this view is rebuilt.
     */
    private CrossLineManager crossLineManager;

    // Spinner positions of the views
    private final int spinnerOptionXray = 0;
    /**
     * The switches compare getSelectedItemPosition() against these values, so they must follow the
     * order of items in the spinner's adapter.
     */
    private final int spinnerOptionOverlap = 1;
    private final int spinnerOptionCrossLine = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast assumes the host is an AppCompatActivity; the fab handler and onBackPressed
        // further assume it is an EditorActivity.
        final AppCompatActivity activity = (AppCompatActivity)requireActivity();
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_fold_cp,
                container, false);

        Toolbar toolbar = rootView.findViewById(R.id.main_toolbar);
        activity.setSupportActionBar(toolbar);

        // This adds the Up button to the action bar.
        ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        final ProjectDataFragment projectDataFragment =
                ProjectDataFragment.findOrCreateRetainFragment(requireFragmentManager());
        // Get data from retained headless Fragment
        mFM = projectDataFragment.getFM();
        srcFilenameNoExt = projectDataFragment.getSrcFilenameNoExt();

        // Get the cross-line manager and update it for the current model
        crossLineManager = projectDataFragment.getCrossLineManager();
        // Called on every view creation with the model just read, before any cross-line data is
        // drawn.
        crossLineManager.getNew(mFM);


        // Instantiate all the different views in which to show this data,
        //   but only show one at a time
        mGLViewXray = new GLSurfaceViewFoldCpXray(activity);
        mGLViewOverlap = new GLSurfaceViewFoldCpOverlap(activity);
        mGLViewCross = new GLSurfaceViewFoldCpCross(activity);
        // Index 0 is reserved for the active GL view; updateGLView removes whatever sits there
        // before inserting the chosen view, so the toolbar and buttons in the layout must stay
        // after it.
        rootView.addView(mGLViewXray, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // Wire up the Spinner (drop down menu) that chooses which view to display
        Spinner spinner = rootView.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(
                activity, R.array.fold_action_spinner_labels,
                android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // Each selection, including the spinner's first report of its selection, rebuilds index 0
        // through updateGLView.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                updateGLView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        // Wire up the buttons to change single finger mode for cross-line
        final FoldCpFragment thisFragment = this;
        ImageButton oneFingerMoveButton = rootView.findViewById(R.id.cross_button_move);
        ImageButton oneFingerRotateButton = rootView.findViewById(R.id.cross_button_rotate);
        // Each button stores the mode in shared preferences and swaps both icons, so the
        // highlighted icon always matches the stored value; updateGLView restores the same icons
        // when the cross-line view is shown again.
        oneFingerMoveButton.setOnClickListener(
                view -> {
                    PreferenceManager.getDefaultSharedPreferences(thisFragment.requireActivity())
                            .edit().putBoolean(PREF_KEY_CROSS_ONE_FINGER_MOVE, true).apply();
                    ((ImageButton)view).setImageResource(R.drawable.ic_swap_horiz_dark_24dp);
                    oneFingerRotateButton.setImageResource(R.drawable.ic_cached_dark_disabled_24dp);
                });
        oneFingerRotateButton.setOnClickListener(
                view -> {
                    PreferenceManager.getDefaultSharedPreferences(thisFragment.requireActivity())
                            .edit().putBoolean(PREF_KEY_CROSS_ONE_FINGER_MOVE, false).apply();
                    oneFingerMoveButton.setImageResource(R.drawable.ic_swap_horiz_dark_disabled_24dp);
                    ((ImageButton)view).setImageResource(R.drawable.ic_cached_dark_24dp);
                });


        // Wire up the button that opens the export dialog
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // The export dialog is only shown once checkCanWriteToDownloads returns true.
        fab.setOnClickListener(v -> {
            // Without writable storage or the permission, this tap ends after the error or the
            // permission request and does not open the export dialog.
            if (!((EditorActivity) thisFragment.requireActivity()).checkCanWriteToDownloads()) {
                return;
            }
            // Pass the initial file types to display for each view
            FileType[] fileTypeInfo;
            // Every known view offers SVG and PNG; an unexpected position yields an empty list of
            // types.
            switch (spinner.getSelectedItemPosition()) {
                case spinnerOptionXray:
                    fileTypeInfo = new FileType[] {FileType.SVG, FileType.PNG};
                    break;
                case spinnerOptionOverlap:
                    fileTypeInfo = new FileType[] {FileType.SVG, FileType.PNG};
                    break;
                case spinnerOptionCrossLine:
                    fileTypeInfo = new FileType[] {FileType.SVG, FileType.PNG};
                    break;
                default:
                    fileTypeInfo = new FileType[]{};
            }
            DialogFragment exportExternalDialogFragment = ExportExternalDialogFragment.
                    newInstance(R.string.fold_dialog_export_title, fileTypeInfo);
            // The target lets the dialog call back onExportFileTypeSelected on this fragment; the
            // request code is not used.
            exportExternalDialogFragment.setTargetFragment(thisFragment, -1);
            exportExternalDialogFragment.show(thisFragment.requireFragmentManager(),
                    ProjectValue.KEY_DIALOG);
        });

        return rootView;
    }

    /**
     * Leaves the fold view through the activity rather than popping the back stack.
     */
    @Override
    public void onBackPressed() {
        ((EditorActivity) requireActivity()).returnToPaintFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present
        inflater.inflate(R.menu.fold_cp_action_bar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle actions on action bar items
        int id = item.getItemId();

        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The back button and the Up/Home button have the same effect
                onBackPressed();
                return true;
            case R.id.menu_fold_cp_settings:
                // Opens the settings dialog that belongs to the view currently selected.
                confirmFoldCPSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // All three views are resumed and paused together, not just the attached one, because each
        // survives spinner changes and may be attached again.
        mGLViewXray.onResume();
        mGLViewOverlap.onResume();
        mGLViewCross.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGLViewXray.onPause();
        mGLViewOverlap.onPause();
        mGLViewCross.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clear references to avoid leaking
        mFM = null;
        crossLineManager = null;
        mGLViewXray = null;
        mGLViewOverlap = null;
        mGLViewCross = null;
        super.onDestroyView();
    }

    /**
     * Swaps the GL view at child 0 for the one matching the spinner position. For example,
     * choosing position 2 removes the x-ray view, inserts the cross view, shows the cross buttons
     * and highlights the move icon if the stored mode is true (the default). An unknown position
     * removes child 0 and adds nothing.
     */
    private void updateGLView(int spinnerPosition) {
        ViewGroup container = (ViewGroup)getView();
        View crossButtons = container.findViewById(R.id.cross_button_container);
        container.removeViewAt(0);
        switch (spinnerPosition) {
            case spinnerOptionXray:
                container.addView(mGLViewXray, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The one-finger buttons only affect the cross-line view, so they are hidden for
                // the other two.
                crossButtons.setVisibility(View.GONE);
                break;
            case spinnerOptionOverlap:
                container.addView(mGLViewOverlap, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                crossButtons.setVisibility(View.GONE);
                break;
            case spinnerOptionCrossLine:
                container.addView(mGLViewCross, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                crossButtons.setVisibility(View.VISIBLE);
                // Set the cross buttons to reflect the current pref-based mode
                ImageButton moveButton = container.findViewById(R.id.cross_button_move);
                ImageButton rotateButton = container.findViewById(R.id.cross_button_rotate);
                // Defaults to true so a fresh install starts in move mode, matching the icons the
                // buttons would set.
                boolean moveMode = PreferenceManager.
                        getDefaultSharedPreferences(requireActivity()).
                        getBoolean(PREF_KEY_CROSS_ONE_FINGER_MOVE, true);
                if (moveMode) {
                    moveButton.setImageResource(R.drawable.ic_swap_horiz_dark_24dp);
                    rotateButton.setImageResource(R.drawable.ic_cached_dark_disabled_24dp);
                } else {
                    moveButton.setImageResource(R.drawable.ic_swap_horiz_dark_disabled_24dp);
                    rotateButton.setImageResource(R.drawable.ic_cached_dark_24dp);
                }
                break;
        }
    }

    /**
     * Builds the settings dialog for the selected view and shows it with this fragment as target,
     * so its choices come back through the OnFoldCpSettings methods. If the position matches no
     * case, dialogFragment stays null and nothing is shown.
     */
    private void confirmFoldCPSettings() {
        View view = getView();
        DialogFragment dialogFragment = null;
        Spinner spinner = view.findViewById(R.id.spinner);
        switch (spinner.getSelectedItemPosition()) {
            case spinnerOptionXray:
                dialogFragment = new FoldCpXraySettingsDialogFragment();
                break;
            case spinnerOptionOverlap:
                dialogFragment = new FoldCpOverlapSettingsDialogFragment();
                break;
            case spinnerOptionCrossLine:
                // The cross-line dialog is seeded with the manager's current angle and position
                // and the model's preset line, so it opens where the view currently is.
                int currentCrossLinePositionAbs = crossLineManager.getCurrentCrossLinePosition();
                CrossLine currentCrossLinesLinePreset = mFM.crossLine;
                int currentCrossLineAngleDeg = crossLineManager.getCurrentCrossLineAngleDeg();
                // This reflects the visibility updateGLView last set for the cross buttons.
                boolean linePositionButtonsVisible =
                        (view.findViewById(R.id.cross_button_container).getVisibility()
                            == View.VISIBLE);
                dialogFragment = FoldCpCrossLineSettingsDialogFragment.newInstance(
                        currentCrossLineAngleDeg, currentCrossLinePositionAbs,
                        currentCrossLinesLinePreset, linePositionButtonsVisible);
                break;
        }
        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, -1);
            dialogFragment.show(requireFragmentManager(), ProjectValue.KEY_DIALOG);
        }
    }

    // If called from Xray and cross-line, use the value to set the wireframe
    //   mode for that view.  If not, ignore this value.
    @Override
    public void onSetFoldWireframeEnabled(boolean enabled) {
        // The selected view decides which GL view receives the flag; in the overlap view the value
        // is ignored.
        Spinner spinner = getView().findViewById(R.id.spinner);
        int spinnerOption = spinner.getSelectedItemPosition();

        switch (spinnerOption) {
            case spinnerOptionXray:
                mGLViewXray.setWireframeMode(enabled);
                mGLViewXray.requestRender();
                break;
            case spinnerOptionCrossLine:
                mGLViewCross.setWireframeMode(enabled);
                mGLViewCross.requestRender();
                break;
            default:
                break;
        }
    }

    /**
     * The manager must be updated before its render data is read, or the view would receive the
     * previous line.
     */
    @Override
    public void onCrossLineUpdated(int angleDeg, int positionSlider) {
        // Recompute the cross-line render data and pass it to the cross-line view
        crossLineManager.updateCrossLineRenderData(mFM, angleDeg, positionSlider);
        mGLViewCross.setCrossLinePosition(crossLineManager.getCrossLineRenderData());
        mGLViewCross.requestRender();
    }

    /**
     * Same update as onCrossLineUpdated plus the wireframe flag, followed by a single redraw for
     * both changes.
     */
    @Override
    public void onCrossLineAndWireframeUpdated(int angleDeg, int positionSlider, boolean wireframeMode) {
        crossLineManager.updateCrossLineRenderData(mFM, angleDeg, positionSlider);
        mGLViewCross.setCrossLinePosition(crossLineManager.getCrossLineRenderData());
        mGLViewCross.setWireframeMode(wireframeMode);
        mGLViewCross.requestRender();
    }


    @Override
    public void onOverlapFlip() {
        // The overlap dialog writes the flip value to shared preferences before calling this, so
        // only a redraw is requested here.
        mGLViewOverlap.requestRender();
    }

    @Override
    public void onPickOverlapColor(int frontColor, int backColor, int lineColor) {
        // Receives all three colors at once, as the overlap dialog sends its full current set
        // after each change.
        mGLViewOverlap.updateColors(frontColor, backColor, lineColor);
        mGLViewOverlap.requestRender();
    }

    @Override
    public void onExportFileTypeSelected(FileType fileType) {
        // SVG is built and written at once; PNG needs a size, so a dialog is shown whose answer
        // arrives in onExportPngSquareOptionsSelected.
        Exporter exporter = new Exporter(requireActivity());
        switch (fileType) {
            case SVG:
                // Get bytes from a String to place in a file
                byte[] bytes = getExportSvg(mFM);
                exporter.writeToDownloads(requireActivity(), FileType.SVG,
                        srcFilenameNoExt, bytes);
                break;
            case PNG:
                // If exporting png, ask what size
                DialogFragment dialogFragment = ExportPngSquareDialogFragment.newInstance();
                dialogFragment.setTargetFragment(this, -1);
                dialogFragment.show(requireFragmentManager(), ProjectValue.KEY_DIALOG);
                break;
            default:
                break;
        }
    }

    @Override
    public void onExportPngSquareOptionsSelected(int widthPixels) {
        Exporter exporter = new Exporter(requireActivity());
        // The bitmap is recycled right after writing, so writeToDownloads must have finished with
        // it when it returns.
        Bitmap bitmap = getExportBitmap(widthPixels);
        exporter.writeToDownloads(requireActivity(), FileType.PNG, srcFilenameNoExt, bitmap);
        bitmap.recycle();
    }

    /**
     * Renders the selected view off-screen. X-ray and overlap give a square of widthPixels;
     * cross-line is twice as wide, so 500 becomes a 1000 by 500 image. Render settings come from
     * bundles in the fragment arguments and from the same preferences the settings dialogs write.
     * An unknown position gives an empty square bitmap.
     */
    private Bitmap getExportBitmap(int widthPixels) {
        Bundle bundle = getArguments();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        Bitmap bitmap;
        View view = getView();
        Spinner spinner = view.findViewById(R.id.spinner);
        switch (spinner.getSelectedItemPosition()) {
            case spinnerOptionXray:
                bitmap = ExporterImage.getFoldedModelXray(
                        widthPixels, widthPixels, mFM.foldedModelHalfSize,
                        bundle.getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_XRAY_CROSS)),
                        false,
                        sharedPreferences.getBoolean(PREF_KEY_XRAY_STYLE_WIRE, false));
                break;
            case spinnerOptionOverlap:
                // Flip and colors use the same keys and defaults as
                // FoldCpOverlapSettingsDialogFragment, so the image matches the view; the shadow
                // setting is read here but is not passed to the SVG export.
                bitmap = ExporterImage.getFoldedModelOverlap(
                        widthPixels, widthPixels, mFM.foldedModelHalfSize,
                        bundle.getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_OVERLAP)),
                        false,
                        sharedPreferences.getBoolean(FoldCpOverlapSettingsDialogFragment.PREF_KEY_FLIP, false),
                        sharedPreferences.getBoolean(getString(R.string.paint_pref_fold_overlap_shadow_key), false),
                        Constant.LINE_HALF_WIDTH_FOLD_CP_OVERLAP_PX,
                        sharedPreferences.getInt(
                                FoldCpOverlapSettingsDialogFragment.PREF_KEY_FRONT_COLOR,
                                FoldCpOverlapSettingsDialogFragment.defaultPrefValueFrontColor),
                        sharedPreferences.getInt(
                                FoldCpOverlapSettingsDialogFragment.PREF_KEY_BACK_COLOR,
                                FoldCpOverlapSettingsDialogFragment.defaultPrefValueBackColor),
                        sharedPreferences.getInt(
                                FoldCpOverlapSettingsDialogFragment.PREF_KEY_LINE_COLOR,
                                FoldCpOverlapSettingsDialogFragment.defaultPrefValueLineColor)
                        );
                break;
            case spinnerOptionCrossLine:
                // Draw cross-line on the xray image
                ProjectDataFragment projectDataFragment =
                        ProjectDataFragment.findOrCreateRetainFragment(requireFragmentManager());
                // The crease pattern's bounds are read from the retained fragment for the
                // cross-line image only.
                MinMaxDouble minMaxCheck = projectDataFragment.getCP().minMaxCheck;
                // The cross-line image is drawn from the x-ray bundle together with the manager's
                // current line data.
                bitmap = ExporterImage.getFoldedModelCross(
                        widthPixels * 2, widthPixels, minMaxCheck,
                        mFM.foldedModelHalfSize, false,
                        bundle.getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_XRAY_CROSS)),
                        crossLineManager.getCrossLineRenderData(),
                        sharedPreferences.getBoolean(PREF_KEY_XRAY_STYLE_WIRE, false));
                break;
            default:
                bitmap = Bitmap.createBitmap(widthPixels, widthPixels, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Builds SVG bytes for the selected view from the given model and the stored style
     * preferences; an unknown position produces a blank SVG.
     */
    private byte[] getExportSvg(FoldedModel foldedModel) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        byte[] bytes;
        View view = getView();
        Spinner spinner = view.findViewById(R.id.spinner);
        switch (spinner.getSelectedItemPosition()) {
            case spinnerOptionXray:
                bytes = ExporterSvg.getFoldedModelXray(foldedModel,
                        sharedPreferences.getBoolean(PREF_KEY_XRAY_STYLE_WIRE, false));
                break;
            case spinnerOptionOverlap:
                // The flip and color arguments match those the overlap PNG export uses, but no
                // shadow value is passed.
                bytes = ExporterSvg.getFoldedModelOverlap(foldedModel,
                        sharedPreferences.getBoolean(FoldCpOverlapSettingsDialogFragment.PREF_KEY_FLIP, false),
                        sharedPreferences.getInt(
                                FoldCpOverlapSettingsDialogFragment.PREF_KEY_FRONT_COLOR,
                                FoldCpOverlapSettingsDialogFragment.defaultPrefValueFrontColor),
                        sharedPreferences.getInt(
                                FoldCpOverlapSettingsDialogFragment.PREF_KEY_BACK_COLOR,
                                FoldCpOverlapSettingsDialogFragment.defaultPrefValueBackColor),
                        sharedPreferences.getInt(
                                FoldCpOverlapSettingsDialogFragment.PREF_KEY_LINE_COLOR,
                                FoldCpOverlapSettingsDialogFragment.defaultPrefValueLineColor)
                );
                break;
            case spinnerOptionCrossLine:
                // The cross-line view is exported as the xray view
                bytes = ExporterSvg.getFoldedModelXray(foldedModel,
                        sharedPreferences.getBoolean(PREF_KEY_XRAY_STYLE_WIRE, false));
                break;
            default:
                bytes = ExporterSvg.getBlank();
        }
        return bytes;
    }

}
