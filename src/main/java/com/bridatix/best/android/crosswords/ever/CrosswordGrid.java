/*
 * Holds one crossword's solution and the player's entries as square char arrays, where '.' marks a
 * blank square in the solution and an unfilled square in the player grid. Cells are passed around
 * as one int index, (row+1)*stride + col+1, and each lookup decodes it back to a zero-based row
 * and column. getWordCells records the last tapped cell and the direction, and fills currentWord,
 * which getClue uses as the key into the answer-to-clue map. findNextEmptyCell and
 * findPrevFilledCell step along acrossDirection from a given index.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CrosswordGrid {
	
	public int size;
	public char[][] userGrid;
	public char[][] solution;
	private Context context = null;
	/**
	 * Index width per row; it must exceed size so that col+1 never reaches it and the modulo
	 * decode stays exact.
	 */
	private int stride;
	/**
	 * Index of the previous getWordCells call; tapping the same index again flips the direction.
	 */
	private int lastCell = 0;
	private String currentWord = "";
	public boolean acrossDirection = true;
	private Map<String, String> clues = new HashMap<String, String>();

	/**
	 * Codes 1 and 2 load 13x13 puzzles and code 3 a 9x9 one; for any other code size stays 0, so
	 * the clearing loop below does nothing.
	 */
	public CrosswordGrid(Activity context, int code, int number, int gridStride) throws GridLoadException {
		this.context = context;
		this.stride = gridStride;

		// load the puzzle for the given language code
		if(code == 1)
		{
			PuzzleLoader loader = new PuzzleLoader(context, number);
			solution = loader.grid;
			size = 13;
			userGrid = new char[size][size];
			clues = loader.clues;
		}
		else
		{
			if(code == 2)
			{
				PortugueseGridLoader loader = new PortugueseGridLoader(context, number);
				solution = loader.grid;
				size = 13;
				userGrid = new char[size][size];
				clues = loader.clues;
			}
			else
			{
				if(code == 3)
				{
					SpanishGridLoader loader = new SpanishGridLoader(context, number);
					solution = loader.grid;
					size = 9;
					userGrid = new char[size][size];
					clues = loader.clues;
				}
			}
		}
		
		// The player grid starts with every cell unfilled.
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				userGrid[row][col] = '.';
			}
		} 

	}
	
	public int toRow(int index)
	{
		return index / stride - 1;
	}
	
	public int toCol(int index)
	{
		return index % stride - 1;
	}
	
	/**
	 * With stride 15, row 0 col 0 gives 16, and toRow(16) = 16/15-1 = 0 and toCol(16) = 16%15-1 =
	 * 0, so the two encodings invert each other.
	 */
	public int toIndex(int row, int col)
	{
		return (row + 1) * stride + col + 1;
	}
	
	// comma separated cells of the user grid or of the solution
	public String serializeGrid(boolean fromUserGrid)
	{
		// Cells are written in row-major order, each followed by a comma, so a 13x13 grid yields
		// 169 letters and 169 commas, including a trailing one.
		char[][] source = fromUserGrid ? userGrid : solution;
		StringBuilder builder = new StringBuilder();
		
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				builder.append(source[row][col]);
				builder.append(",");
			}
		}
		
		return builder.toString();
	}
	
	public String getClue()
	{
		return clues.get(currentWord);
	}
	
	public void setLetter(int number, char letter)
	{
		int row = number / stride - 1;
		int col = number % stride - 1;
		userGrid[row][col] = letter;
	}
	
	public char getSolutionLetter(int number)
	{
		int row = number / stride - 1;
		int col = number % stride - 1;
		
		return solution[row][col];
	}
	
	public void clearWord()
	{
		currentWord = "";
	}
	
	/**
	 * Unlike the other methods, this one keeps row and col one-based, since the extra border row
	 * and column are never subtracted. It returns the first index whose solution cell holds a
	 * letter and whose player cell is still '.', or 0 if none is found within size*size steps.
	 */
	public int findNextEmptyCell(int cell)
	{
		int row = cell / stride;
		int col = cell % stride;
		
		int i = 0, j = 0;
		int result = 0;
		
		for(i = 0; i < size; i ++)
		{
			for(j = 0; j < size; j ++)
			{
				if(acrossDirection) 
					col ++;	
				else 
					row ++;

				// Past the last row the walk moves to the next column, and past the last column to
				// the next row, both wrapping to 1. Going down with size 13 from row 13, col 4:
				// row becomes 14, so col becomes 5 and row resets to 1.
				if(row > size)
					col ++;
				
				if(col > size)
					row ++;
				
				if(row > size)
					row = 1;
				
				if(col > size)
					col = 1;
				
				if (solution[row - 1][col - 1] != '.') 
				{
					if (userGrid[row - 1][col - 1] == '.') 
					{
						result = row * stride + col;
					}
				}
				
				if(result > 0)
					break;
			}
			
			if(result > 0)
				break;
		}
		
		return result;
	}
	
	/**
	 * Steps back one cell and returns its index only if that cell is a letter square in the
	 * solution; stepping off the first row or column returns 0.
	 */
	public int findPrevFilledCell(int cell)
	{
		int row = cell / stride;
		int col = cell % stride;

		if (acrossDirection) 
			col--;
		else 
			row--;

		int result = 0;
		
		if (row > 0 && col > 0) 
		{
			if (solution[row - 1][col - 1] != '.') 
				result = row * stride + col;
		}
		
		return result;
	}
	
	/**
	 * Resets currentWord and rebuilds it from the solution letters of the word that contains the
	 * cell, returning the word's cell indices in reading order.
	 */
	public ArrayList<Integer> getWordCells(int cell) 
	{
		int row = cell / stride - 1;
		int col = cell % stride - 1;
		ArrayList<Integer> cellList = new ArrayList<Integer>();

		currentWord = "";

		if (cell == lastCell) 
			acrossDirection = !acrossDirection;

		lastCell = cell;

		// find word start
		while (row >= 0 && col >= 0 && solution[row][col] != '.') 
		{
			// The backward walk stops one cell before the word, on a blank square or at index -1.
			if (acrossDirection)
				col--;
			else
				row--;
		}

		// populate word list
		do {
			
			// The position moves before it is checked, so the first cell read is the word's first
			// letter and not the stop cell.
			if (acrossDirection)
				col++;
			else
				row++;

			// check bounds
			if (row >= size || col >= size)
				break;

			// break if blank cell reached
			if (solution[row][col] == '.')
				break;
			
			currentWord += solution[row][col];
			cellList.add((row + 1) * stride + col + 1);
			

		} while (true);

		// A one-letter result is not treated as a word. Since lastCell now equals cell, the
		// recursive call flips acrossDirection and reads the crossing word instead.
		return (cellList.size() <= 1) ? getWordCells(cell) : cellList;
	}
	
	public static class GridLoadException extends Exception
	{
		public GridLoadException(Exception ex)
		{
			super(ex);
		}
	}
}
