package com.zentevio.oripa.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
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
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;
import com.zentevio.oripa.dialog.EditTextNumberDialogFragment;
import com.zentevio.oripa.dialog.ExportExternalDialogFragment;
import com.zentevio.oripa.dialog.ExportPngSquareDialogFragment;
import com.zentevio.oripa.editor.glview.GLSurfaceViewPaintCp;
import com.zentevio.oripa.io.export.Exporter;
import com.zentevio.oripa.io.export.ExporterImage;
import com.zentevio.oripa.io.export.ExporterOpx;
import com.zentevio.oripa.io.export.ExporterSvg;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.model.renderdata.GLDataCpLinesTyped;
import com.zentevio.oripa.model.renderdata.GLDataCpPolygons;
import com.zentevio.oripa.model.renderdata.GLDataCpSimple;
import com.zentevio.oripa.model.renderdata.GLDataFmOverlap;
import com.zentevio.oripa.model.renderdata.GLDataFmXrayCross;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.StateMachineManager;
import com.zentevio.oripa.model.tool.AddAngleBisectorSM;
import com.zentevio.oripa.model.tool.AddLineExtensionSM;
import com.zentevio.oripa.model.tool.AddLineSM;
import com.zentevio.oripa.model.tool.AddMirroredLinesSM;
import com.zentevio.oripa.model.tool.AddPerpendicularBisectorSM;
import com.zentevio.oripa.model.tool.AddPerpendicularSegmentSM;
import com.zentevio.oripa.model.tool.AddSegmentByValueDrawLineSM;
import com.zentevio.oripa.model.tool.AddSegmentByValueGetAngleSM;
import com.zentevio.oripa.model.tool.AddSegmentByValueGetLengthSM;
import com.zentevio.oripa.model.tool.AddSegmentSM;
import com.zentevio.oripa.model.tool.AddSymmetricalSegmentSM;
import com.zentevio.oripa.model.tool.AddTriangleIncenterSM;
import com.zentevio.oripa.model.tool.ChangeLineSM;
import com.zentevio.oripa.model.tool.DeleteLineSM;
import com.zentevio.oripa.model.tool.DeleteVertexSM;
import com.zentevio.oripa.model.tool.SelectLineSM;
import com.zentevio.oripa.resource.FileType;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.resource.ProjectValue;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.widget.TextIconAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The paint screen: draws the crease pattern with the chosen tool and line type, and leads to
 * undo and redo, help, folding, export and the settings.
 */
public class PaintCpFragment extends Fragment implements
        DialogResponder.OnEditTextNumber, DialogResponder.OnSelectExportFileType,
        DialogResponder.OnExportPng, BackPressListener {

    /**
     * R.id.menu_paint_cp_delete_type_* id read by DeleteLineSM.
     */
    public static final String PREF_KEY_DELETE_LINE_TYPE = "PaintCpFragment.deleteLineType";
    /**
     * R.id.menu_paint_cp_change_type_from_* and _to_* ids read by ChangeLineSM.
     */
    public static final String PREF_KEY_CHANGE_LINE_TYPE_FROM = "PaintCpFragment.changeLineTypeFrom";
    public static final String PREF_KEY_CHANGE_LINE_TYPE_TO = "PaintCpFragment.changeLineTypeTo";
    /**
     * The machines pick each point or line with one tap, with no temporary pick to confirm.
     */
    private static final boolean DIRECT_SELECTION = true;
    /**
     * Line types of the line type spinner, in the order of R.array.paint_line_type_labels.
     */
    private static final byte[] INPUT_LINE_TYPES =
            {LineType.MOUNTAIN, LineType.VALLEY, LineType.FLAT, LineType.BOUNDARY};
    private static final DecimalFormat VALUE_FORMAT =
            new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    private GLSurfaceViewPaintCp mGLView;
    private CreasePattern mCP;
    private FoldedModel mFM;
    private StateMachineManager stateMachineManager;
    private String srcFilenameNoExt;
    private SharedPreferences sharedPreferences;

    private Spinner toolSpinner;
    private RadioGroup byValueMode;
    private Button byValueLengthButton;
    private Button byValueAngleButton;
    private Button undoButton;
    private Button redoButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_paint_cp,
                container, false);

        Toolbar toolbar = rootView.findViewById(R.id.main_toolbar);
        activity.setSupportActionBar(toolbar);
        // The Up button closes the project, as back does.
        ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        ProjectDataFragment projectDataFragment =
                ProjectDataFragment.findOrCreateRetainFragment(requireFragmentManager());
        mCP = projectDataFragment.getCP();
        mFM = projectDataFragment.getFM();
        srcFilenameNoExt = projectDataFragment.getSrcFilenameNoExt();
        stateMachineManager = projectDataFragment.getStateMachineManager();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // The machine must exist before the first touch; the spinner reports its selection only
        // after layout.
        if (stateMachineManager.getCurrentMachine() == null) {
            stateMachineManager.newMachine(new AddSegmentSM(DIRECT_SELECTION));
        }

        mGLView = new GLSurfaceViewPaintCp(activity);
        rootView.addView(mGLView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        toolSpinner = rootView.findViewById(R.id.spinner_tool);
        toolSpinner.setAdapter(new TextIconAdapter(activity, R.array.paint_tool_labels,
                R.array.paint_tool_icons));
        toolSpinner.setSelection(stateMachineManager.getToolType());
        toolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setTool((byte) position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Spinner lineTypeSpinner = rootView.findViewById(R.id.spinner_line_type);
        lineTypeSpinner.setAdapter(new TextIconAdapter(activity, R.array.paint_line_type_labels,
                R.array.paint_line_type_icons));
        for (int i = 0; i < INPUT_LINE_TYPES.length; i++) {
            if (INPUT_LINE_TYPES[i] == mCP.inputLineType) lineTypeSpinner.setSelection(i);
        }
        lineTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mGLView.setInputLineType(INPUT_LINE_TYPES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        undoButton = rootView.findViewById(R.id.button_undo);
        redoButton = rootView.findViewById(R.id.button_redo);
        undoButton.setOnClickListener(v -> {
            mCP.historyManager.undo(mCP);
            onHistoryMoved();
        });
        redoButton.setOnClickListener(v -> {
            mCP.historyManager.redo(mCP);
            onHistoryMoved();
        });
        setEnabledUndo(mCP.historyManager.hasUndo());
        setEnabledRedo(mCP.historyManager.hasRedo());

        // By-value tool: the mode chooses among its three machines.
        byValueMode = rootView.findViewById(R.id.by_value_mode);
        byValueMode.setOnCheckedChangeListener((group, checkedId) -> setTool(CpToolType.ADD_SEGMENT_BY_VALUE));
        byValueLengthButton = rootView.findViewById(R.id.button_by_value_length);
        byValueAngleButton = rootView.findViewById(R.id.button_by_value_angle);
        byValueLengthButton.setOnClickListener(v -> showEditTextNumber(R.id.button_by_value_length,
                R.string.paint_by_value_length_title, byValueLengthButton.getText()));
        byValueAngleButton.setOnClickListener(v -> showEditTextNumber(R.id.button_by_value_angle,
                R.string.paint_by_value_angle_title, byValueAngleButton.getText()));

        // Select tool
        rootView.findViewById(R.id.button_select_all).setOnClickListener(v -> mGLView.selectAllCpLines());
        rootView.findViewById(R.id.button_deselect_all).setOnClickListener(v -> mGLView.deselectAllCpLines());
        rootView.findViewById(R.id.button_delete_selected).setOnClickListener(v -> mGLView.deleteSelectedCpLines());

        // Change-line and delete-line types
        rootView.findViewById(R.id.button_change_type_from).setOnClickListener(v -> showLineTypeMenu(v,
                R.menu.paint_cp_change_type_from, PREF_KEY_CHANGE_LINE_TYPE_FROM, R.id.menu_paint_cp_change_type_from_any));
        rootView.findViewById(R.id.button_change_type_to).setOnClickListener(v -> showLineTypeMenu(v,
                R.menu.paint_cp_change_type_to, PREF_KEY_CHANGE_LINE_TYPE_TO, R.id.menu_paint_cp_change_type_to_mountain));
        rootView.findViewById(R.id.button_delete_type).setOnClickListener(v -> showLineTypeMenu(v,
                R.menu.paint_cp_delete_type, PREF_KEY_DELETE_LINE_TYPE, R.id.menu_paint_cp_delete_type_any));

        // Export
        rootView.findViewById(R.id.fab).setOnClickListener(v -> confirmExport());

        showToolControls(rootView, stateMachineManager.getToolType());
        return rootView;
    }

    /**
     * Back and Up close the project.
     */
    @Override
    public void onBackPressed() {
        ((EditorActivity) requireActivity()).onCloseProject();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.paint_cp_action_bar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_paint_cp_help:
                PaintCpHelpDialogFragment.newInstance(stateMachineManager.getToolType())
                        .show(requireFragmentManager(), ProjectValue.KEY_DIALOG);
                return true;
            case R.id.menu_paint_cp_fold:
                foldCreasePattern();
                return true;
            case R.id.menu_paint_cp_settings:
                startActivity(new Intent(requireActivity(), SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies the editor settings, which may have changed on the settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        int gridDivisions = sharedPreferences.getInt(getString(R.string.paint_pref_grid_divisions_key),
                getResources().getInteger(R.integer.pref_grid_divisions_default));
        byte gridType = Byte.parseByte(sharedPreferences.getString(getString(R.string.paint_pref_grid_type_key),
                getString(R.string.paint_pref_grid_type_default)));
        if (mCP.grid.update(gridDivisions, gridType)) {
            mGLView.setGridLines(mCP.grid.getRenderData());
        }
        mGLView.setUseDashedLine(sharedPreferences.getBoolean(
                getString(R.string.paint_pref_use_dashed_lines_key), false));
        mGLView.refreshGLLinesPoints();
        mGLView.onResume();
        mGLView.requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    public void onDestroyView() {
        mGLView.clearAllOnDestroy();
        mGLView = null;
        super.onDestroyView();
    }

    public void setEnabledUndo(boolean enabled) {
        undoButton.setEnabled(enabled);
    }

    public void setEnabledRedo(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    public void setByValueButtonLengthText(double length) {
        byValueLengthButton.setText(VALUE_FORMAT.format(length));
    }

    public void setByValueButtonAngleDegText(double angleDeg) {
        byValueAngleButton.setText(VALUE_FORMAT.format(angleDeg));
    }

    public double getByValueButtonLengthText() {
        return Double.parseDouble(byValueLengthButton.getText().toString());
    }

    public double getByValueButtonAngleDegText() {
        return Double.parseDouble(byValueAngleButton.getText().toString());
    }

    /**
     * A text that is not a number, such as a lone "-", leaves the value as it was.
     */
    @Override
    public void onSetEditTextNumber(@IdRes int buttonId, @NonNull String textNumeral) {
        double value;
        try {
            value = Double.parseDouble(textNumeral);
        } catch (NumberFormatException e) {
            return;
        }
        if (buttonId == R.id.button_by_value_length) {
            setByValueButtonLengthText(value);
        } else {
            setByValueButtonAngleDegText(value);
        }
    }

    @Override
    public void onExportFileTypeSelected(FileType fileType) {
        Exporter exporter = new Exporter(requireActivity());
        switch (fileType) {
            case OPX:
                exporter.writeToDownloads(requireActivity(), FileType.OPX, srcFilenameNoExt,
                        ExporterOpx.getCreasePattern(mCP));
                break;
            case SVG:
                exporter.writeToDownloads(requireActivity(), FileType.SVG, srcFilenameNoExt,
                        ExporterSvg.getCreasePattern(mCP));
                break;
            case PNG:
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
        Bitmap bitmap = ExporterImage.getCreasePattern(widthPixels, widthPixels, mCP,
                sharedPreferences.getBoolean(getString(R.string.paint_pref_show_grid_key), true),
                sharedPreferences.getBoolean(getString(R.string.paint_pref_use_dashed_lines_key), false));
        new Exporter(requireActivity()).writeToDownloads(requireActivity(), FileType.PNG,
                srcFilenameNoExt, bitmap);
        bitmap.recycle();
    }

    /**
     * Sets the machine of the tool; the by-value tool takes the one of its mode.
     */
    private void setTool(byte toolType) {
        CpStateMachine machine;
        switch (toolType) {
            case CpToolType.ADD_LINE: machine = new AddLineSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_PERPENDICULAR_BISECTOR: machine = new AddPerpendicularBisectorSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_ANGLE_BISECTOR: machine = new AddAngleBisectorSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_TRIANGLE_INCENTER: machine = new AddTriangleIncenterSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_PERPENDICULAR_SEGMENT: machine = new AddPerpendicularSegmentSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_SYMMETRICAL_SEGMENT: machine = new AddSymmetricalSegmentSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_LINE_EXTENSION: machine = new AddLineExtensionSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_MIRRORED_LINES: machine = new AddMirroredLinesSM(DIRECT_SELECTION); break;
            case CpToolType.ADD_SEGMENT_BY_VALUE:
                switch (byValueMode.getCheckedRadioButtonId()) {
                    case R.id.by_value_get_length: machine = new AddSegmentByValueGetLengthSM(DIRECT_SELECTION); break;
                    case R.id.by_value_get_angle: machine = new AddSegmentByValueGetAngleSM(DIRECT_SELECTION); break;
                    default: machine = new AddSegmentByValueDrawLineSM(DIRECT_SELECTION);
                }
                break;
            case CpToolType.CHANGE_LINE: machine = new ChangeLineSM(DIRECT_SELECTION); break;
            case CpToolType.SELECT_LINE: machine = new SelectLineSM(DIRECT_SELECTION); break;
            case CpToolType.DELETE_LINE: machine = new DeleteLineSM(DIRECT_SELECTION); break;
            case CpToolType.DELETE_VERTEX: machine = new DeleteVertexSM(DIRECT_SELECTION); break;
            default: machine = new AddSegmentSM(DIRECT_SELECTION);
        }
        stateMachineManager.newMachine(machine);
        mGLView.clearPicked();
        mGLView.requestRender();
        showToolControls(getView(), toolType);
    }

    /**
     * Shows the extra controls of the by-value, change-line, select and delete-line tools.
     */
    private void showToolControls(View rootView, byte toolType) {
        rootView.findViewById(R.id.by_value_container).setVisibility(
                toolType == CpToolType.ADD_SEGMENT_BY_VALUE ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.select_container).setVisibility(
                toolType == CpToolType.SELECT_LINE ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.line_type_container).setVisibility(
                toolType == CpToolType.CHANGE_LINE || toolType == CpToolType.DELETE_LINE ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.button_change_type_from).setVisibility(
                toolType == CpToolType.CHANGE_LINE ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.button_change_type_to).setVisibility(
                toolType == CpToolType.CHANGE_LINE ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.button_delete_type).setVisibility(
                toolType == CpToolType.DELETE_LINE ? View.VISIBLE : View.GONE);
    }

    /**
     * Offers the menu's line types, the stored one checked, and stores the chosen item's id.
     */
    private void showLineTypeMenu(View anchor, int menuRes, String prefKey, int defaultId) {
        PopupMenu popupMenu = new PopupMenu(requireActivity(), anchor);
        popupMenu.inflate(menuRes);
        popupMenu.getMenu().findItem(sharedPreferences.getInt(prefKey, defaultId)).setChecked(true);
        popupMenu.setOnMenuItemClickListener(item -> {
            sharedPreferences.edit().putInt(prefKey, item.getItemId()).apply();
            return true;
        });
        popupMenu.show();
    }

    private void showEditTextNumber(@IdRes int buttonId, int title, CharSequence text) {
        DialogFragment dialogFragment = EditTextNumberDialogFragment.newInstance(buttonId, title,
                R.drawable.ic_oripa_by_value_help_v2, title, text);
        dialogFragment.setTargetFragment(this, -1);
        dialogFragment.show(requireFragmentManager(), ProjectValue.KEY_DIALOG);
    }

    private void onHistoryMoved() {
        mCP.modified = true;
        setEnabledUndo(mCP.historyManager.hasUndo());
        setEnabledRedo(mCP.historyManager.hasRedo());
        mGLView.clearPicked();
        stateMachineManager.resetMachine();
        mGLView.refreshGLLinesPoints();
        mGLView.requestRender();
    }

    /**
     * Exports after the same storage and permission checks as the fold screen.
     */
    private void confirmExport() {
        if (!((EditorActivity) requireActivity()).checkCanWriteToDownloads()) {
            return;
        }
        DialogFragment dialogFragment = ExportExternalDialogFragment.newInstance(
                R.string.paint_dialog_export_title,
                new FileType[] {FileType.OPX, FileType.SVG, FileType.PNG});
        dialogFragment.setTargetFragment(this, -1);
        dialogFragment.show(requireFragmentManager(), ProjectValue.KEY_DIALOG);
    }

    /**
     * A flat-foldable pattern is folded and shown on the fold screen; any other shows the check
     * view with its faulty vertices. Either goes on the back stack over this screen.
     */
    private void foldCreasePattern() {
        Bundle args = new Bundle();
        Fragment fragment;
        if (mCP.isFlatFoldable()) {
            mFM.foldWithoutOverlap(mCP);
            args.putBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_XRAY_CROSS),
                    GLDataFmXrayCross.getRenderDataBundle(mFM.mVertices, mFM.mHalfEdges, mFM.mFaces));
            // Without the overlap view there is no face order to compute.
            Bundle overlap;
            if (sharedPreferences.getBoolean(getString(R.string.paint_pref_fold_overlap_key), true)) {
                mFM.foldWithOverlap();
                overlap = GLDataFmOverlap.getRenderDataBundleSplit(mFM.sortedFaces, mFM.sortedFacesReverse,
                        sharedPreferences.getBoolean(getString(R.string.paint_pref_fold_overlap_shadow_key), false));
            } else {
                overlap = GLDataFmOverlap.getRenderDataBundleBlankSplit();
            }
            args.putBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_OVERLAP), overlap);
            fragment = new FoldCpFragment();
        } else {
            GLDataCpLinesTyped lines = GLDataCpLinesTyped.getRenderData(mCP.lineMVFB, true, true);
            GLDataCpPolygons polygons = GLDataCpPolygons.getRenderData(mCP.facesCheck);
            args.putFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION_ERROR),
                    GLDataCpSimple.pointsToFloats(mCP.pointErrorCheck));
            args.putFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION),
                    GLDataCpSimple.pointsToFloats(mCP.pointMVFB, true, true));
            args.putFloatArray(RenderKey.key(RenderKey.CP_LINE_POSITION), lines.lineArray);
            args.putByteArray(RenderKey.key(RenderKey.CP_LINE_TYPE), lines.typeArray);
            args.putFloatArray(RenderKey.key(RenderKey.CP_POLYGON_POSITION), polygons.pointArray);
            args.putShortArray(RenderKey.key(RenderKey.CP_POLYGON_DRAW_ORDER), polygons.drawOrderArray);
            fragment = new CheckCpFragment();
        }
        fragment.setArguments(args);
        requireFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
