/*
 * Loads a stage map from a text asset into two byte layers of columns x rows cells. It answers
 * wall lookups by map pixel position and draws the ground layer tile by tile from one horizontal
 * strip picture. Points become cells by dividing by the tile size, so load must have read both the
 * tile and the size lines before any cell lookup or paint.
 */
package game.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;
import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import java.io.BufferedReader;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage's map (bin/map/<id>.txt): square tiles in two layers. Layer 0 is the ground, drawn
 * from the tile picture bin/map/tiles.png (tile n is the n-th square of its strip); layer 1
 * holds the walls, -1 where the way is free.
 * <p>
 * Lines: {@code tile <size>}, {@code size <columns> <rows>}, then rows of layer 0, then rows of
 * layer 1, each row its cells separated by spaces.
 */
public final class TileMap {
	private int tile;
	private int columns;
	private int rows;
	/**
	 * cells[0] is the ground and cells[1] the walls, each row-major: cell (c, r) is at r * columns
	 * + c.
	 */
	private byte[][] cells;
	private Image tiles;

	public static TileMap load(int id) throws IOException {
		TileMap map = new TileMap();
		try (BufferedReader in = Game.openText("bin/map/" + id + ".txt")) {
			int row = 0;
			for (String line; (line = in.readLine()) != null; ) {
				String[] words = line.trim().split("\\s+");
				// Lines before the size line are skipped by the cells check below; a blank line
				// splits to one empty word and is skipped too.
				if (words[0].equals("tile")) {
					map.tile = Integer.parseInt(words[1]);
				} else if (words[0].equals("size")) {
					map.columns = Integer.parseInt(words[1]);
					map.rows = Integer.parseInt(words[2]);
					map.cells = new byte[2][map.columns * map.rows];
				} else if (words[0].length() > 0 && map.cells != null) {
					for (int c = 0; c < map.columns; c++) {
						// row runs on through both layers: with 3 rows, the fifth data line (row
						// 4) lands in layer 1, row 1.
						map.cells[row / map.rows][row % map.rows * map.columns + c] = Byte.parseByte(words[c]);
					}
					row++;
				}
			}
		}
		// Null when the picture is missing; paint then draws nothing.
		map.tiles = MathUtil.loadImage("map/tiles");
		return map;
	}

	private int cellIndex(int x, int y) {
		// Clamped to the edge cells, so points outside the map read the nearest border cell;
		// isBlocked tests the bounds first.
		int c = Math.min(Math.max(x / tile, 0), columns - 1);
		int r = Math.min(Math.max(y / tile, 0), rows - 1);
		return r * columns + c;
	}

	/** The wall layer's cell at a point of the map. */
	public int getCell(int x, int y) {
		return cells[1][cellIndex(x, y)];
	}

	public void setCell(byte layer, int x, int y, byte value) {
		cells[layer][cellIndex(x, y)] = value;
	}

	public boolean isBlocked(int x, int y) {
		// Anything off the map counts as blocked, as does any wall cell other than -1.
		return x < 0 || y < 0 || x >= getWidth() || y >= getHeight() || getCell(x, y) != -1;
	}

	public int getWidth() {
		return columns * tile;
	}

	public int getHeight() {
		return rows * tile;
	}

	public int getViewWidth() {
		// The screen is 800x480, so a smaller map is shown whole.
		return Math.min(800, getWidth());
	}

	public int getViewHeight() {
		return Math.min(480, getHeight());
	}

	public int tileWidth() {
		return tile;
	}

	public int tileHeight() {
		return tile;
	}

	/** Draws the ground seen from the camera at cameraX, cameraY. */
	public void paint(Graphics g, int cameraX, int cameraY) {
		if (tiles == null) {
			return;
		}
		Bitmap strip = ((BitmapImage) tiles).getBitmap();
		Canvas canvas = ((CanvasGraphics) g).getCanvas();
		Rect src = new Rect();
		Rect dst = new Rect();
		// Only rows and columns overlapping the 800x480 screen are drawn: with tile 32 and cameraX
		// 100, columns 3 to 28 are drawn, since 29 * 32 = 928 is past 900.
		for (int r = Math.max(0, cameraY / tile); r < rows && r * tile < cameraY + 480; r++) {
			for (int c = Math.max(0, cameraX / tile); c < columns && c * tile < cameraX + 800; c++) {
				int n = cells[0][r * columns + c];
				// Tile n is read from x = n * tile in the strip, one tile high.
				src.set(n * tile, 0, n * tile + tile, tile);
				dst.set(c * tile - cameraX, r * tile - cameraY, c * tile - cameraX + tile, r * tile - cameraY + tile);
				canvas.drawBitmap(strip, src, dst, null);
			}
		}
	}
}
