/*
 * Loads one 9 by 9 Spanish crossword, a letter grid and a clue map, from a bundled text asset
 * chosen by puzzle number. The constructor works out the shard, scans it for the requested grid's
 * lines, then lets GridParser turn that text into the grid and clues it keeps. Errors while
 * opening, reading or parsing become a GridLoadException.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SpanishGridLoader {

    public final int size = 9;


    public char[][] grid = new char[size][size];

    public Map<String, String> clues = new HashMap<>();

    public SpanishGridLoader(Activity activity, int puzzleID) throws CrosswordGrid.GridLoadException {
        super();
        // IDs outside 1 to the Spanish puzzle count skip all loading without an error, so the
        // all-zero grid and empty clue map are kept.
        if (!(puzzleID < 1 || puzzleID > SettingsManager.Language.SPANISH.getPuzzleCount())) {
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
            String fileNameTemplate = "grids/es_grids[gridShard].txt";
            String fileName = fileNameTemplate.replace("[gridShard]", "" + gridShard);
            try {
                InputStream is = activity.getAssets().open(fileName);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);

                String line;
                StringBuilder lines = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Only a line exactly equal to the marker counts as a separator. Text before a
                    // shard's first marker is never kept, since the count then equals the offset,
                    // which is below every ID in that shard. If the ID's grid is absent, an empty
                    // text reaches the parser.
                    if (line.equals("#|#|#")) {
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
