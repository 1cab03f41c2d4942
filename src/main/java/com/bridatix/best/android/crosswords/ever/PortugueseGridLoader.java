/*
 * Loads one 13 by 13 Portuguese crossword, a letter grid and a clue map, from a bundled text asset
 * chosen by puzzle number. The constructor picks the shard file, keeps only the requested grid's
 * lines, hands that text to GridParser and takes its grid and clues. Any read or parse failure is
 * rethrown as a GridLoadException.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PortugueseGridLoader {

    public final int size = 13;


    public char[][] grid = new char[size][size];

    public Map<String, String> clues = new HashMap<>();

    public PortugueseGridLoader(Activity activity, int puzzleID) throws CrosswordGrid.GridLoadException {
        super();
        // An ID below 1 or above the language's puzzle count loads nothing and throws nothing, so
        // the all-zero grid and empty clue map remain.
        if (!(puzzleID < 1 || puzzleID > SettingsManager.Language.PORTUGUESE.getPuzzleCount())) {
            int gridShard;

            int currentGrid;

            // Each asset file holds 100 grids, separated by "#|#|#" lines
            if (puzzleID <= 100) {
                gridShard = 1;
                currentGrid = 0;
            } else if (puzzleID <= 200) {
                gridShard = 2;
                currentGrid = 100;
            } else if (puzzleID <= 300) {
                gridShard = 3;
                currentGrid = 200;
            } else {
                gridShard = 4;
                currentGrid = 300;
            }
            String fileNameTemplate = "grids/pt_grids[gridShard].txt";
            String fileName = fileNameTemplate.replace("[gridShard]", "" + gridShard);
            try {
                InputStream is = activity.getAssets().open(fileName);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);

                String line;
                StringBuilder lines = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Any line containing the marker counts as a separator. For ID 150 the count
                    // starts at 100 in shard 2, reaches 150 at the 50th marker, and lines are kept
                    // until the 51st marker makes it 151. The next line then stops the scan.
                    if (line.contains("#|#|#")) {
                        currentGrid++;
                    } else if (currentGrid == puzzleID) {
                        lines.append(line).append("\n");
                    } else if (currentGrid > puzzleID) {
                        break;
                    }

                }
                reader.close();

                GridParser parser = new GridParser(size, lines.toString());

                this.grid = parser.grid;
                this.clues = parser.clues;

            } catch (Exception e) {
                Log.w("ITSG_CW", "ERROR reading file - " + e.getStackTrace());

                throw new CrosswordGrid.GridLoadException(e);
            }

        }
    }
}
