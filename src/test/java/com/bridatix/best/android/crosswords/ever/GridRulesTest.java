/*
 * Checks CrosswordGrid, GridParser and the puzzle loaders against an Activity whose assets hold
 * the sample puzzles. at forms cell ids as (row + 1) * 1000 + col + 1, so (3,6) is 4007, and run
 * lists the ids of a straight word so that whole selections compare as lists. The cursor test
 * overwrites the grid's fields with a 3 by 3 board to follow each move by hand.
 */
package com.bridatix.best.android.crosswords.ever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridatix.best.android.crosswords.ever.CrosswordGrid.GridLoadException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules under the game screen: word selection, cursor moves, parsing and the loaders' choice. */
public class GridRulesTest extends AppTest {

    /** An activity whose assets hold the sample puzzles. */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private static int at(int row, int col) {
        // Row and column are offset by one, so every cell id is positive and 0 stays free for the
        // cursor methods' no-cell result.
        return (row + 1) * 1000 + col + 1;
    }

    /**
     * For example, run(3, 4, 0, 1, 6) gives the six across ids from (3,4) to (3,9).
     */
    private static List<Integer> run(int row, int col, int dRow, int dCol, int length) {
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < length; i++)
            cells.add(at(row + i * dRow, col + i * dCol));
        return cells;
    }

    private static char[][] rows(String... rows) {
        char[][] grid = new char[rows.length][];
        for (int i = 0; i < rows.length; i++)
            grid[i] = rows[i].toCharArray();
        return grid;
    }

    private static String row(char[][] grid, int i) {
        return new String(grid[i]);
    }

    @Test
    public void tappingSelectsTheWordAndASecondTapOrAOneLetterRunTurnsIt() throws Exception {
        CrosswordGrid grid = new CrosswordGrid(activity, 1, 1, 1000);

        // The first selection of a cell is across and a second selection of the same cell turns to
        // down, each with its own clue.
        assertEquals(run(3, 4, 0, 1, 6), grid.getWordCells(at(3, 6)));
        assertEquals("Warmest season of the year", grid.getClue());
        assertEquals(run(3, 6, 1, 0, 8), grid.getWordCells(at(3, 6)));
        assertEquals("Very high hill", grid.getClue());
        // down, N of ROBIN stands alone: across instead, up to the right edge
        assertEquals(run(7, 8, 0, 1, 5), grid.getWordCells(at(7, 12)));
        assertTrue(grid.acrossDirection);
        // across, B of BLUE stands alone: down instead, from the top edge
        assertEquals(run(0, 8, 1, 0, 4), grid.getWordCells(at(0, 8)));
        assertFalse(grid.acrossDirection);
        assertEquals("Colour of a clear sky", grid.getClue());
    }

    @Test
    public void cursorFindsTheNextEmptyCellWrappingAndThePreviousCellUpToEdgeOrBlock() throws Exception {
        CrosswordGrid grid = new CrosswordGrid(activity, 1, 1, 1000);
        grid.size = 3;
        // In solution '.' is a block; in userGrid '.' is an empty cell, so only (1,0) holds a
        // letter.
        grid.solution = rows("AB.", "C.D", "EFG");
        grid.userGrid = rows("...", "C..", "...");

        grid.acrossDirection = true;
        // Across from (0,1): (0,2) is a block, (1,0) is filled and (1,1) is a block, so the next
        // empty cell is (1,2).
        assertEquals(at(1, 2), grid.findNextEmptyCell(at(0, 1)));
        // From the last cell the search wraps to the top left.
        assertEquals(at(0, 0), grid.findNextEmptyCell(at(2, 2)));
        assertEquals(at(0, 0), grid.findPrevFilledCell(at(0, 1)));
        // (0,0) sits at the edge and (1,2) follows a block, so both return 0.
        assertEquals(0, grid.findPrevFilledCell(at(0, 0)));
        assertEquals(0, grid.findPrevFilledCell(at(1, 2)));

        grid.acrossDirection = false;
        // Down from the bottom of column 0 the search wraps to the top of the next column, (0,1);
        // from (2,2) it wraps to (0,0).
        assertEquals(at(0, 1), grid.findNextEmptyCell(at(2, 0)));
        assertEquals(at(0, 0), grid.findNextEmptyCell(at(2, 2)));
        // Up from (2,0) the previous cell (1,0) is open; (0,1) sits at the top edge, so it gives
        // 0.
        assertEquals(at(1, 0), grid.findPrevFilledCell(at(2, 0)));
        assertEquals(0, grid.findPrevFilledCell(at(0, 1)));

        grid.userGrid = rows("AB.", "C.D", "EFG");
        // With every open cell filled there is no empty cell, so the result is 0.
        assertEquals(0, grid.findNextEmptyCell(at(0, 0)));
    }

    @Test
    public void parserReadsRowsThenClueLinesWithExactlyOneSeparator() {
        // Three comma-separated rows, then clue lines split on |,|: the line with no separator and
        // the one with two are dropped, and the clue keeps its own comma.
        GridParser parser = new GridParser(3,
                "A,B,.\nC,.,D\nE,F,G\nABC|,|one, two\nNO SEPARATOR\nX|,|a|,|b\nCDE|,|three\n");

        assertEquals("AB.", row(parser.grid, 0));
        assertEquals("EFG", row(parser.grid, 2));
        assertEquals(2, parser.clues.size());
        assertEquals("one, two", parser.clues.get("ABC"));
        assertEquals("three", parser.clues.get("CDE"));
    }

    @Test
    public void englishLoaderCountsEntriesInItsShardAndSendsOtherSeedsOnline() throws Exception {
        PuzzleLoader second = new PuzzleLoader(activity, 2);
        // Seed 2 yields only its own entry's grid and clues, so words of other puzzles such as
        // SUMMER are absent.
        assertEquals("F.......W....", row(second.grid, 0));
        assertEquals("Coldest season of the year", second.clues.get("WINTER"));
        assertFalse(second.clues.containsKey("SUMMER"));
        assertFalse(second.clues.containsKey("SMALL"));
        assertEquals("......Y.W....", row(new PuzzleLoader(activity, 3).grid, 1));

        // 101 lives in en_grids2.txt, which the sample lacks; 0 is not a bundled seed
        assertThrows(GridLoadException.class, () -> new PuzzleLoader(activity, 101));
        assertThrows(GridLoadException.class, () -> new PuzzleLoader(activity, 0));
        // A seed of daily size goes to the online loader rather than the bundled shards.
        PuzzleLoader daily = new PuzzleLoader(activity, 2027010201);
        assertEquals("...F.........", row(daily.grid, 0));
        assertEquals("Make music with your voice", daily.clues.get("SING"));
    }

    @Test
    public void portugueseLoaderReadsTheEntryAfterItsSeparator() throws Exception {
        PortugueseGridLoader top = new PortugueseGridLoader(activity, 65);
        assertEquals("..........SAL", row(top.grid, 1));
        // Seed 65 reads a different entry from seed 64, so PONTE, which is present for 64, does
        // not appear for 65.
        assertFalse(top.clues.containsKey("PONTE"));
        PortugueseGridLoader below = new PortugueseGridLoader(activity, 64);
        assertEquals("......PONTE..", row(below.grid, 0));
        assertEquals("Talher para sopa", below.clues.get("COLHER"));
        assertTrue(new PortugueseGridLoader(activity, 63).clues.isEmpty());

    }

    @Test
    public void spanishLoaderReadsNineRowsThenClues() throws Exception {
        SpanishGridLoader second = new SpanishGridLoader(activity, 2);

        // Spanish grids have 9 rows; this entry has 9 clues.
        assertEquals(9, second.grid.length);
        assertEquals("..CAMINO.", row(second.grid, 8));
        assertEquals(9, second.clues.size());
        assertEquals("Sale del tronco", second.clues.get("RAMA"));
    }

    @Test
    public void onlineLoaderPicksTheShardByMonthAndTheEntryByTheDigitsFromTheFifth() throws Exception {
        // Per the test name, the month digits pick the shard and the digits from the fifth on pick
        // the entry, so 2026120101 and 2026120201 give different grids.
        OnlinePuzzleLoader december = new OnlinePuzzleLoader(activity, 2026120101);
        assertEquals(".......BIKE.C", row(december.grid, 0));
        assertEquals(13, december.clues.size());
        assertEquals(".S.LEG.W.H...", row(new OnlinePuzzleLoader(activity, 2026120201).grid, 1));

        // April and September read existing shards (no such key: empty); May and August need shard 2
        assertTrue(new OnlinePuzzleLoader(activity, 2027040101).clues.isEmpty());
        assertTrue(new OnlinePuzzleLoader(activity, 2026090101).clues.isEmpty());
        assertThrows(GridLoadException.class, () -> new OnlinePuzzleLoader(activity, 2027050101));
        assertThrows(GridLoadException.class, () -> new OnlinePuzzleLoader(activity, 2026080101));
    }
}
