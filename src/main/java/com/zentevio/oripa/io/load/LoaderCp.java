package com.zentevio.oripa.io.load;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.resource.LineType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Each kept line reads "type x1 y1 x2 y2", e.g. "2 0 0 400 400" adds a line of type 2 from (0,0)
 * to (400,400).
 */
public class LoaderCp {
	/**
	 * Reads a ".cp" file line by line into the given crease pattern.
	 * 
	 * @param fileName
	 *            file name relative to the directory
	 * @param externalFilesDir
	 *            directory containing the file
	 * @param cp
	 *            result crease pattern
	 */
	public static void getCreasePattern(String fileName, File externalFilesDir,
			CreasePattern cp) {
		File file = new File(externalFilesDir, fileName);

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String sCurrentLine;

			while ((sCurrentLine = br.readLine()) != null) {
				// Lines without exactly five whitespace-separated fields are skipped, including
				// blank lines, which split into a single empty field.
				String[] words = sCurrentLine.trim().split("\\s+");
				if (words.length != 5)
					continue;

				byte type = Byte.parseByte(words[0]);
				if (type == LineType.FLAT)
					continue;// skip flat lines

				OriPoint p1 = new OriPoint(Double.parseDouble(words[1]),
						Double.parseDouble(words[2]));

				OriPoint p2 = new OriPoint(Double.parseDouble(words[3]),
						Double.parseDouble(words[4]));

				OriLine l = new OriLine(p1, p2, type);
				cp.addLineCheckNoException(l);
			}
		} catch (IOException e) {
			// Read errors are only logged, and lines added before the error stay in cp.
			e.printStackTrace();
		}

	}
}
