/*
 * Loads a bundled puzzle by its number from one of four asset files grouped by hundreds, where
 * entries are separated by "#|#|#" lines, and hands the entry text to GridParser. Numbers below 1
 * or above the English puzzle count go to OnlinePuzzleLoader instead. The public fields grid and
 * clues start empty and are replaced by the parser's results, and read or parse failures become
 * GridLoadException.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

// new PuzzleLoader(Activity, desiredPuzzle).grid;
// new PuzzleLoader(Activity, desiredPuzzle).clues;

public class PuzzleLoader {
    public final int gridSize = 13;
    public char grid[][] = new char[gridSize][gridSize];
    public Map<String, String> clues = new HashMap<>();

    public PuzzleLoader(Activity activity, int seedNum ) throws CrosswordGrid.GridLoadException {
        // Example: seed 0, or any seed above the English count, takes the online path.
        if ( ( seedNum < 1) || ( seedNum > SettingsManager.Language.ENGLISH.getPuzzleCount()) ) {
            OnlinePuzzleLoader onlinePuzzles = new OnlinePuzzleLoader(activity, seedNum);
            grid = onlinePuzzles.grid;
            clues = onlinePuzzles.clues;
        } else {
            // Reading from small files here, one for each 100 grids
            int gridShardIndex = 1;
            // Counting starts from the number of entries that come before this file, and an entry
            // is the block after its delimiter, so text before a file's first "#|#|#" is never
            // collected.
            int firstEntryInFile = 0;
            if (( seedNum > 100 ) && (  seedNum <= 200 ) ) {
                gridShardIndex = 2;
                firstEntryInFile = 100;
            } else if (( seedNum > 200 ) && (  seedNum <= 300 ) ) {
                gridShardIndex = 3;
                firstEntryInFile = 200;
            } else if ( seedNum > 300 ) {
                gridShardIndex = 4;
                firstEntryInFile = 300;
            }
            int currentEntry = firstEntryInFile;
            final String gridFolder = "grids";
            final String gridTemplate = "[lang]_grids[gridShard].txt";
            // Example: seed 150 gives "grids/en_grids2.txt", counting from 100, so the lines after
            // the 50th delimiter, up to the 51st, are collected.
            String gridName = gridTemplate.replace("[lang]", "en").replace("[gridShard]", "" + gridShardIndex);
            try {
                InputStream inputStream = activity.getAssets().open(gridFolder + "/" + gridName);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.equals("#|#|#")) { // Delimits entries in grid files
                        currentEntry++;
                    } else if (currentEntry == seedNum) {
                        sb.append(line + '\n');
                    } else if (currentEntry > seedNum) {
                        break;  // no need to process more entries
                    }
                }
                reader.close();
                GridParser gridParser = new GridParser(gridSize, sb.toString() );
                grid = gridParser.grid;
                clues = gridParser.clues;
            } catch (Exception e) {
                Log.w("ITSG_CW", "ERROR reading file - " + e.getStackTrace());
                 throw new CrosswordGrid.GridLoadException(e);
            }
        }
    }
}
