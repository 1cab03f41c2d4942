/*
 * Loads a puzzle that lies outside the bundled range from a sharded asset file: it scans for a
 * header line equal to the seed's digits from the fifth onward and collects the lines after it up
 * to the "#|#|#" delimiter. The shard comes from the fifth and sixth digits of the seed unless a
 * shard name is passed, and the constructor passes an empty one. The collected text goes to a new
 * GridParser, whose grid and clues are copied into this object's fields. Any failure, including a
 * seed with fewer than six digits, is rethrown as GridLoadException.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OnlinePuzzleLoader extends GridParser {

    public int gridSize = 13;

    public OnlinePuzzleLoader(Activity activity, int seedNum ) throws CrosswordGrid.GridLoadException {
        Log.w(OnlinePuzzleLoader.class.getName(), "seed reparse: " + seedNum);
        loadOnlineGrid(activity, seedNum, "");
    }

    public void loadOnlineGrid(Activity activity, int seedNum, String gridShard) throws CrosswordGrid.GridLoadException {
        try {
            final String gridFolder = "grids";
            final String gridTemplate = "[lang]_grids[gridShard].txt";

            String onlineFilePrefix = "online_";
            String lang = "en";
            // Example: seed 20240715 gives "20240715".substring(4, 6) = "07", which is 7.
            int iGridShard = Integer.parseInt( ( "" + seedNum ).substring( 4, 6) );
            // Pick the shard from the seed when none is given
            if (gridShard.isEmpty()) {
               // Values 0 to 4 select shard 1, 5 to 8 shard 2, and 9 and above shard 3, so 7 gives
               // "2".
               if (iGridShard <= 4 ) {
                   gridShard = "1";
               } else if (iGridShard <= 8) {
                   gridShard = "2";
               } else {
                   gridShard = "3";
               }
            }
            // Example: shard 2 gives "online_en_grids2.txt", opened from the "grids" folder.
            String gridName = gridTemplate.replace("[lang]", onlineFilePrefix + lang).replace("[gridShard]", "" + gridShard);

            InputStream inputStream = activity.getAssets().open(gridFolder + "/" + gridName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;

            boolean startAppending = false;
            // Example: seed 20240715 looks for the header line "0715".
            String lookingFor = ( "" + seedNum ).substring( 4 );
            Log.w(OnlinePuzzleLoader.class.getName(), "ReadFromDailyCached: lookingFor " + lookingFor);

            while ((line = reader.readLine()) != null) {
                // The header line itself is not appended, and only its first occurrence starts
                // collection.
                if ( ! startAppending && line.equals( lookingFor) ) {
                    startAppending = true;
                } else if (startAppending && line.equals("#|#|#")) {
                    break;  // no need to process more entries
                } else if ( startAppending ) {
                    sb.append( line + '\n' );
                }
            }

            reader.close();

            // The text is parsed even when no header matched, in which case it is empty.
            GridParser gridParser = new GridParser(gridSize, sb.toString() );
            grid = gridParser.grid;
            clues = gridParser.clues;

            // A missing entry is only logged here; no exception comes from it.
            if ( ! startAppending ) { // not found in shard file
                Log.w(OnlinePuzzleLoader.class.getName(), "ReadFromDailyCached: " + lookingFor + " NOT FOUND --------------");
            }
        } catch (Exception e) {
            Log.w("ITSG_CW", "GridDataParseException");
            throw new CrosswordGrid.GridLoadException(e);
        }
    }
}
