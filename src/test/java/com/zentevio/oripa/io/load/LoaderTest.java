/*
 * Loads crease patterns from small files in each supported format and checks the lines that
 * result. Files are written into a JUnit temporary folder, and each loader is given a file name,
 * that folder and an empty CreasePattern to fill. lines turns a pattern into "type x1 y1 x2 y2"
 * strings, so whole patterns compare as ordered lists. The remaining tests write with ExporterOpxc
 * and read back through LoaderOpxc and through GLDataCpPreview.
 */
package com.zentevio.oripa.io.load;

import com.zentevio.oripa.io.export.ExporterOpxc;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.renderdata.GLDataCpPreview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * A fresh folder for each test, removed afterwards, so file names can repeat between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static List<String> lines(CreasePattern cp) {
        List<String> lines = new ArrayList<>();
        for (OriLine line : cp.lineMVFB) {
            // Coordinates are doubles and print with ".0", which is why expected strings read
            // "-200.0" rather than "-200".
            lines.add(line.type() + " " + line.start.x + " " + line.start.y + " " + line.end.x + " " + line.end.y);
        }
        return lines;
    }

    @Test
    public void loadsEachFormat() throws Exception {
        // An opxc document holding one line of type 2 from (-200, -200) to (200, 200).
        write("a.opxc", "<data version=\"1.0\" paperSize=\"400.0\">"
                + "<line type=\"2\" x1=\"-200.0\" y1=\"-200.0\" x2=\"200.0\" y2=\"200.0\"/></data>");
        // The opx form is java.beans XMLDecoder XML; the line's ends come from x0, y0 and x1, y1,
        // so the loaded line runs from (-200, 200) to (200, -200).
        write("a.opx", "<java version=\"1.8.0_91\" class=\"java.beans.XMLDecoder\">"
                + "<object class=\"oripa.DataSet\" id=\"DataSet0\"><void class=\"oripa.DataSet\" method=\"getField\">"
                + "<string>lines</string><void method=\"set\"><object idref=\"DataSet0\"/>"
                + "<array class=\"oripa.OriLineProxy\" length=\"1\"><void index=\"0\"><object class=\"oripa.OriLineProxy\">"
                + "<void property=\"type\"><int>3</int></void>"
                + "<void property=\"x0\"><double>-200.0</double></void><void property=\"x1\"><double>200.0</double></void>"
                + "<void property=\"y0\"><double>200.0</double></void><void property=\"y1\"><double>-200.0</double></void>"
                + "</object></void></array></void></void></object></java>");
        // Each cp line is "type x1 y1 x2 y2"; the second line is of type 0.
        write("a.cp", "1 -200 -200 200 -200\n0 0 0 1 1\n2 0 -200 0 200\n");

        CreasePattern opxc = new CreasePattern();
        LoaderOpxc.getCreasePattern("a.opxc", folder.getRoot(), opxc);
        assertEquals(List.of("2 -200.0 -200.0 200.0 200.0"), lines(opxc));

        CreasePattern opx = new CreasePattern();
        LoaderOpx.getCreasePattern("a.opx", folder.getRoot(), opx);
        assertEquals(List.of("3 -200.0 200.0 200.0 -200.0"), lines(opx));

        // The type 0 line is skipped.
        CreasePattern cp = new CreasePattern();
        LoaderCp.getCreasePattern("a.cp", folder.getRoot(), cp);
        // Only the type 1 and type 2 lines remain, giving a count of 2.
        assertEquals(2, cp.lineMVFB.size());
    }

    @Test
    public void opxcRoundTripKeepsLinesAndTypes() throws Exception {
        // Default square plus a horizontal line of type 3; the list comparison also requires the
        // loader to keep the line order.
        CreasePattern cp = new CreasePattern();
        cp.initializeDefaultSquare();
        cp.addLineCheckNoException(new OriPoint(-200, 0), new OriPoint(200, 0), (byte) 3);
        // The file has no extension, because the loader is handed the exact file name.
        File file = folder.newFile("round");
        Files.write(file.toPath(), ExporterOpxc.getCreasePattern(cp));

        CreasePattern read = new CreasePattern();
        LoaderOpxc.getCreasePattern("round", folder.getRoot(), read);
        assertEquals(lines(cp), lines(read));
    }

    @Test
    public void previewOfSavedProjectHasItsLinesAndBounds() throws Exception {
        // No default square here, so the single line alone sets the preview's bounds.
        CreasePattern cp = new CreasePattern();
        cp.addLineCheckNoException(new OriPoint(-100, -50), new OriPoint(100, 50), (byte) 2);
        File file = folder.newFile("project");
        Files.write(file.toPath(), ExporterOpxc.getCreasePattern(cp));

        // The preview is read straight from the saved file, not through a CreasePattern.
        GLDataCpPreview preview = GLDataCpPreview.getRenderData(file);
        // Two type entries for the single line, one for each endpoint, matching the two points in
        // linePosition.
        assertArrayEquals(new byte[] {2, 2}, preview.lineType);
        assertArrayEquals(new float[] {-100, -50, 100, 50}, preview.linePosition, 1e-4f);
        // Bounds come from the line's ends: minX is -100 and maxY is 50.
        assertEquals(-100f, preview.minMax.minX, 1e-4);
        assertEquals(50f, preview.minMax.maxY, 1e-4);
    }
}
