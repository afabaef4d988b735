/*
 * Pairs a project file with its thumbnail file and a mutable selection flag, and offers two
 * comparators that sort projects by file name or by modification time.
 */
package com.zentevio.oripa;

import java.io.File;
import java.util.Comparator;

class ProjectInfo {
    final File projectFile;
    final File thumbFile;
    boolean selected;
    static final Comparator<ProjectInfo> compareByName = (projectInfo0, projectInfo1) ->
            projectInfo0.projectFile.getName().compareToIgnoreCase(projectInfo1.projectFile.getName());
    /**
     * The times are read in swapped order so that newer files sort first: if p0 was modified at
     * 200 and p1 at 100, then time0 is 100, time1 is 200 and the result is -1.
     */
    static final Comparator<ProjectInfo> compareByModified = (projectInfo0, projectInfo1) -> {
        long time0 = projectInfo1.projectFile.lastModified();
        long time1 = projectInfo0.projectFile.lastModified();
        return time0 < time1 ? -1 : (time0 == time1 ? 0 : 1);
    };

    ProjectInfo(File projectFile, File thumbFile, boolean selected) {
        this.projectFile = projectFile;
        this.thumbFile = thumbFile;
        this.selected = selected;
    }

    ProjectInfo(File projectFile, File thumbFile) {
        this(projectFile, thumbFile, false);
    }

    void toggleSelected() {
        selected = !selected;
    }
}
