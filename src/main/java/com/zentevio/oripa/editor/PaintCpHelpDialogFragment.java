/*
 * Picks the title, message and image resources for one paint tool's help and hands them to
 * HelpImageDialogFragment, which builds the dialog. A single switch on the byte tool type selects
 * each set of resources. The image starts at a shared default that most branches overwrite, while
 * the title and message are final locals that each branch sets exactly once.
 */
package com.zentevio.oripa.editor;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.HelpImageDialogFragment;
import com.zentevio.oripa.model.statemachine.CpToolType;

/**
 * Creates a dialog fragment depending on a help type, a CpToolType. Each tool has its own
 * title, message and image; any other value shows the default help.
 */
class PaintCpHelpDialogFragment {

    /**
     * Maps a help type to its title, message and image resources. CHANGE_LINE, SELECT_LINE and
     * DELETE_LINE share one image, and ADD_SEGMENT shares the default image.
     */
    public static HelpImageDialogFragment newInstance(byte htype) {
        // Declared final without a value, so the compiler checks that every case, the default
        // included, assigns both ids exactly once; a new case that forgets one will not compile.
        final int titleId;
        final int helpMessageId;
        // Every case but ADD_SEGMENT replaces this, so ADD_SEGMENT and every unknown type show the
        // segment help image.
        int helpImageId = R.drawable.ic_oripa_segment_help_v2;
        // The labels are CpToolType constants; in a switch on a byte they must be compile-time
        // constants that fit in a byte, and two labels with the same value will not compile, so
        // each tool needs its own distinct byte.
        switch (htype) {
            case CpToolType.ADD_SEGMENT:
                // ADD_SEGMENT leaves helpImageId untouched, so its image and the fallback image
                // cannot differ unless this case assigns one.
                titleId = R.string.paint_top_add_segment_title;
                helpMessageId = R.string.paint_top_add_segment_help;
                break;
            case CpToolType.ADD_LINE:
                titleId = R.string.paint_top_add_line_title;
                helpMessageId = R.string.paint_top_add_line_help;
                helpImageId = R.drawable.ic_oripa_line_help_v3;
                break;
            case CpToolType.ADD_PERPENDICULAR_BISECTOR:
                titleId = R.string.paint_top_add_pbisector_title;
                helpMessageId = R.string.paint_top_add_pbisector_help;
                helpImageId = R.drawable.ic_oripa_pbisector_help_v3;
                break;
            case CpToolType.ADD_ANGLE_BISECTOR:
                titleId = R.string.paint_top_add_bisector_title;
                helpMessageId = R.string.paint_top_add_bisector_help;
                helpImageId = R.drawable.ic_oripa_bisector_help_v2;
                break;
            case CpToolType.ADD_TRIANGLE_INCENTER:
                titleId = R.string.paint_top_add_incenter_title;
                helpMessageId = R.string.paint_top_add_incenter_help;
                helpImageId = R.drawable.ic_oripa_incenter_help_v2;
                break;
            case CpToolType.ADD_PERPENDICULAR_SEGMENT:
                titleId = R.string.paint_top_add_psegment_title;
                helpMessageId = R.string.paint_top_add_psegment_help;
                helpImageId = R.drawable.ic_oripa_vertical_help_v2;
                break;
            case CpToolType.ADD_SYMMETRICAL_SEGMENT:
                titleId = R.string.paint_top_add_symmetrical_title;
                helpMessageId = R.string.paint_top_add_symmetrical_help;
                helpImageId = R.drawable.ic_oripa_symmetry_help_v2;
                break;
            case CpToolType.ADD_LINE_EXTENSION:
                titleId = R.string.paint_top_add_extended_line_title;
                helpMessageId = R.string.paint_top_add_extended_line_help;
                helpImageId = R.drawable.ic_oripa_extend_line_help_v2;
                break;
            case CpToolType.ADD_MIRRORED_LINES:
                titleId = R.string.paint_top_add_mirror_title;
                helpMessageId = R.string.paint_top_add_mirror_help;
                helpImageId = R.drawable.ic_oripa_mirror_help_v2;
                break;
            case CpToolType.ADD_SEGMENT_BY_VALUE:
                titleId = R.string.paint_top_add_by_value_title;
                helpMessageId = R.string.paint_top_add_by_value_help;
                helpImageId = R.drawable.ic_oripa_by_value_help_v2;
                break;
            case CpToolType.CHANGE_LINE:
                titleId = R.string.paint_top_action_change_line_title;
                helpMessageId = R.string.paint_top_change_line_help;
                helpImageId = R.drawable.ic_oripa_select_line_help_v2;
                break;
            case CpToolType.SELECT_LINE:
                titleId = R.string.paint_top_action_select_line_title;
                helpMessageId = R.string.paint_top_select_line_help;
                helpImageId = R.drawable.ic_oripa_select_line_help_v2;
                break;
            case CpToolType.DELETE_LINE:
                titleId = R.string.paint_top_action_delete_line_title;
                helpMessageId = R.string.paint_top_delete_line_help;
                helpImageId = R.drawable.ic_oripa_select_line_help_v2;
                break;
            case CpToolType.DELETE_VERTEX:
                titleId = R.string.paint_top_action_delete_vertex_title;
                helpMessageId = R.string.paint_top_delete_vertex_help;
                helpImageId = R.drawable.ic_oripa_delete_vertex_help;
                break;
            // Every value outside the tool types lands here, including negative bytes, since byte
            // is signed.
            default:
                // Only the title and message change here, so an unknown tool still gets a dialog
                // with the generic text rather than an exception.
                titleId = R.string.paint_top_add_help_title;
                helpMessageId = R.string.paint_top_add_default_help;
                break;
        }
        // The ids are passed in the order title, message, image; all three are plain ints, so
        // swapping the two string ids would still compile.
        return HelpImageDialogFragment.newInstance(titleId, helpMessageId,
                helpImageId);
    }

}
