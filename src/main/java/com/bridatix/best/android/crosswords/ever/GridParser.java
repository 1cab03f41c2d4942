/*
 * Rebuilds a solution grid and its clue map from a newline-separated text: the first gridSize
 * lines are grid rows and each later line is an answer/clue pair.
 */
package com.bridatix.best.android.crosswords.ever;

import java.util.HashMap;
import java.util.Map;

public class GridParser {

	public char[][] grid;
	public Map<String, String> clues;
	private int size = 13;

	public GridParser() {
		grid = new char[size][size];
		clues = new HashMap<String, String>();
	}

	public GridParser(int gridSize, String serial) {
		grid = new char[size][size];
		clues = new HashMap<String, String>();

		parseGrid(gridSize, serial);
	}

	/**
	 * A row becomes its line with commas removed, so its length follows the text. Any rows the
	 * text leaves out stay filled with '\0'. Clue lines that do not split into exactly two parts
	 * on "|,|" are skipped.
	 */
	protected void parseGrid(int gridSize, String serial) {
		this.size = gridSize;
		grid = new char[this.size][this.size];

		String[] rows = serial.split("\n");
		String[] keyvalue;

		for (int i = 0; i < rows.length; i++) {
			// grid
			if (i < this.size) {
				rows[i] = rows[i].replace(",", "");
				grid[i] = rows[i].toCharArray();
			} else {

				// for clues, key is answer and value is clue
				keyvalue = rows[i].split("\\|,\\|");
				if (keyvalue != null && keyvalue.length == 2)
					clues.put(keyvalue[0], keyvalue[1]);
			}
		}
	}

}
