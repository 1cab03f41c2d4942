/*
 * Holds one crossword's solution and the player's entries, and maps between 2-D cells and integer
 * positions encoded as (row + 1) * size + col + 1, where size is the stride passed to the
 * constructor. The constructor loads the solution and clues for the chosen puzzle kind and fills
 * the player grid with '.' for empty cells. getWordCells walks the solution from a selected
 * position to find the word through it. It flips direction on a repeated selection and records the
 * word so getClue can look up its clue. findNextEmptyCell and previousCell then step along that
 * direction, and setLetter writes into the player grid.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Grid {
    private Context context;
    private Map<String, String> clues = new HashMap<String, String>();
    public char[][] solution;
    public char[][] playerGrid;
    public int gridSize;
    /**
     * Stride of the position encoding, taken from the constructor's grid argument and independent
     * of gridSize; a position decodes back to the same cell only while col + 1 stays below it.
     */
    private int size;
    public boolean across = true;
    /**
     * Position last passed to getWordCells; selecting it again flips across.
     */
    private int lastSelected = 0;

    /**
     * Letters of the word last found by getWordCells, used as the key into clues.
     */
    private String currentWord = "";

    public static class GridDataParseException extends Exception {
        public GridDataParseException(Exception e) {
            super(e);
        }
    }

    public Grid(Activity context, int puzzleKind, int index, int grid) throws GridDataParseException {
        this.context = context;
        size = grid;

        if (puzzleKind == PuzzleSet.PuzzleKind.ENGLISH.getId()) {
            EnglishPuzzle puzzle = new EnglishPuzzle(context, index);
            this.solution = puzzle.solution;
            gridSize = 13;
            playerGrid = new char[gridSize][gridSize];
            clues = puzzle.clues;
        } else if (puzzleKind == PuzzleSet.PuzzleKind.PORTUGUESE.getId()) {
            PortuguesePuzzle puzzle = new PortuguesePuzzle(context, index);
            this.solution = puzzle.solution;
            gridSize = 13;
            playerGrid = new char[gridSize][gridSize];
            clues = puzzle.clues;
        } else if (puzzleKind == PuzzleSet.PuzzleKind.SPANISH.getId()) {
            SpanishPuzzle puzzle = new SpanishPuzzle(context, index);
            this.solution = puzzle.solution;
            gridSize = 9;
            playerGrid = new char[gridSize][gridSize];
            clues = puzzle.clues;
        } else if (puzzleKind == PuzzleSet.PuzzleKind.MATH.getId()) {
            MathPuzzle puzzle = new MathPuzzle();
            this.solution = puzzle.solution;
            this.gridSize = 13;
            playerGrid = new char[gridSize][gridSize];
            clues = puzzle.clues;
        }

        // In the player grid '.' means not yet filled; in the solution the same character marks a
        // block.
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                playerGrid[i][j] = '.';
            }
        }
    }

    public ArrayList<Integer> getWordCells(int pos) {
        // Example with size 15: pos 16 decodes to row 0, col 0.
        int row = pos / size - 1;
        int col = pos % size - 1;

        ArrayList<Integer> wordCells = new ArrayList<Integer>();

        // Find the starting letter of the current word
        currentWord = "";

        if (pos == lastSelected) {
            across = !across;
        }
        lastSelected = pos;


        // Walks back until it steps off the grid or onto a block, leaving row/col one cell before
        // the word's first letter.
        while (row >= 0 && col >= 0 && solution[row][col] != '.') {
            if (across) {
                col--;
            } else {
                row--;
            }
        }

        // Steps forward before reading, so the first cell read is the word's first letter; stops
        // at the grid edge or the next block.
        while (true) {
            if (across) {
                col++;
            } else {
                row++;
            }
            if (row >= gridSize || col >= gridSize) {
                break;
            }
            if (solution[row][col] == '.') {
                break;
            }
            currentWord += solution[row][col];
            wordCells.add((row + 1) * size + col + 1);
        }
        // A single letter is no word: selecting the same cell again flips the direction
        if (wordCells.size() <= 1) {
            return getWordCells(pos);
        }
        return wordCells;
    }

    public int findNextEmptyCell(int pos) {
        // Unlike getWordCells, row and col stay 1-based here, hence the - 1 when indexing the
        // arrays.
        int row = pos / size;
        int col = pos % size;

        int next = 0;
        // Visits at most gridSize * gridSize cells; returns 0 when every letter cell is already
        // filled.
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                if (across) {
                    col++;
                } else {
                    row++;
                }
                // Wrap around the edges of the grid
                if (row > gridSize) {
                    col++;
                }
                // Example with gridSize 13 going across: col 14 moves to the next row and col
                // resets to 1; stepping past the last row wraps to row 1.
                if (col > gridSize) {
                    row++;
                }
                if (row > gridSize) {
                    row = 1;
                }
                if (col > gridSize) {
                    col = 1;
                }
                if (solution[row - 1][col - 1] != '.') {
                    if (playerGrid[row - 1][col - 1] == '.') {
                        next = row * size + col;
                    }
                }
                if (next > 0) {
                    break;
                }
            }
            if (next > 0) {
                break;
            }
        }
        return next;
    }

    public int previousCell(int pos) {
        int row = pos / size;
        int col = pos % size;

        if (across) {
            col--;
        } else {
            row--;
        }

        // Returns 0 when the step leaves the first row or column or lands on a block; there is no
        // wrap-around.
        if (row <= 0 || col <= 0 || solution[row - 1][col - 1] == '.') {
            return 0;
        } else {
            return row * size + col;
        }
    }


    public char getLetter(int pos) {
        int row = pos / size - 1;
        int col = pos % size - 1;
        return solution[row][col];
    }

    public String serializeGrid(boolean fromPlayerGrid) {
        char[][] grid;
        if (fromPlayerGrid) {
            grid = playerGrid;
        } else {
            grid = solution;
        }
        // Row-major, each cell followed by a comma, trailing comma included: a 9x9 grid yields 162
        // characters.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                s.append(grid[i][j]);
                s.append(",");
            }
        }
        return s.toString();
    }

    public void setLetter(int pos, char letter) {
        int row = pos / size - 1;
        int col = pos % size - 1;
        playerGrid[row][col] = letter;
    }

    public void clearCurrentWord() {
        currentWord = "";
    }

    public String getClue() {
        // Null when clues has no entry for the word last found by getWordCells.
        return clues.get(currentWord);
    }

    /**
     * Inverse of getRow and getColumn; row and col are 0-based.
     */
    public int cellIndex(int row, int col) {
        return (row + 1) * size + col + 1;
    }

    public int getRow(int pos) {
        return pos / size - 1;
    }

    public int getColumn(int pos) {
        return pos % size - 1;
    }

}
