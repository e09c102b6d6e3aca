/*
 * Draws strings of digits and symbols from sprite strips, each strip one image split into 17 equal
 * cells: cells 0 to 9 hold the digits and cells 10 to 16 hold +, -, x, /, ., % and :. Both methods
 * map each character to a cell and place it one cell width to the right of the previous one.
 * drawNumber draws through Canvas or Graphics depending on Tutorial.enabled, while
 * drawNumberAligned always uses Graphics and moves the start point by the anchor.
 */
package yc.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.actor.MathUtil;

public final class NumberFont {
	/** 数字资源 */
	public static int digitCount = 9;
	/**
	 * Filled once when the class is first used; the index passed to either draw method must be
	 * from 0 to 8, or the array lookup throws.
	 */
	public static Image[] digits = new Image[digitCount];
	static {
		for (int i = 0; i < digitCount; i++) {
			digits[i] = MathUtil.loadImage("number/num" + i);
		}
	}
	/**
	 * 使用该方法进行绘制时务必保证payload字符串中只能存在以下字符
	 * {+,-,x,/,.,%,:,0,1,2,3,4,5,6,7,8,9}
	 * @param payload 要绘制的数字字符串
	 * @param xDraw 绘制到帧缓冲的x坐标
	 * @param yDraw 绘制到帧缓冲的y坐标
	 * @param index 数字图片的索引
	 */
	public static void drawNumber(Canvas c, Paint p, Graphics g, String payload, final int xDraw, final int yDraw, int index) {
		// 数字精灵动画图片资源 
		final Image img = digits[index];
		// 数字的高度
		final int size_y = img.getHeight();
		// 每个数字的宽度
		final int size_x = img.getWidth() / 17;
		// 遍历payload
		final int strLen = payload.length();
		// The cell width is the image width / 17. A 340 px strip gives 20 px cells, and character
		// it is drawn at xDraw + 20*it.
		for (int it = 0; it != strLen; it++) {
			// id即为当前字符在图片中的格子索引
			int id;
			// 将符号映射为图片中的格子索引
			switch (payload.charAt(it)) {
				case '+': {
					id = 10;
				} break;
				case '-': {
					id = 11;
				} break;
				case 'x': {
					id = 12;
				} break;
				case '/': {
					id = 13;
				} break;
				case '.': {
					id = 14;
				} break;
				case '%': {
					id = 15;
				} break;
				case ':': {
					id = 16;
				} break;
				// For '7' this gives 7; a character outside the listed set gives a cell outside 0
				// to 16, e.g. 'A' gives 17.
				default :{
					// 数字: 减去字符'0'得到索引
					id = payload.charAt(it) - '0';
				} break;
			}
			// 从图片中裁切出第id个格子绘制
			if (Tutorial.enabled) {
				// drawClipped clips to the cell-sized target rectangle and shifts the whole strip
				// left by size_x * id, so only that cell shows.
				BitmapDrawer.drawClipped(img, c, p, size_x * id, size_x, size_y, xDraw + size_x * it, yDraw);
			} else {
				g.drawRegion(img, size_x * id, 0, size_x, size_y, 0, xDraw + size_x * it, yDraw, 0);
			}
		}
	}
	/**
	 * 按锚点(LEFT/RIGHT/HCENTER)对齐绘制数字字符串
	 */
	public static void drawNumberAligned(Graphics g, String payload, int xDraw, int yDraw, int idTex, int anchor) {
		final Image img = digits[idTex];
		// 数字的高度
		final int size_y = img.getHeight();
		// 每个数字的宽度, 如果payload包含除数字以外的其它字符将出现异常
		final int size_x = img.getWidth() / 17;
		// 字符串长度
		final int numLen = payload.length();
		// 遍历payload
		for (int iter = 0; iter != numLen; iter++) {
			// id即为当前字符在图片中的格子索引
			int id;
			// 将符号映射为图片中的格子索引
			switch (payload.charAt(iter)) {
				case '+': {
					id = 10;
				} break;
				case '-': {
					id = 11;
				} break;
				case 'x': {
					id = 12;
				} break;
				case '/': {
					id = 13;
				} break;
				case '.': {
					id = 14;
				} break;
				case '%': {
					id = 15;
				} break;
				case ':': {
					id = 16;
				} break;
				default :{
					// 数字: 减去字符'0'得到索引
					id = payload.charAt(iter) - '0';
				} break;
			}
			int _x = ((anchor & Graphics.LEFT) == Graphics.LEFT ? xDraw : xDraw);
			// With 3 characters and 20 px cells, RIGHT starts at xDraw - 40 and HCENTER at xDraw -
			// 20; HCENTER is tested last, so it wins if both bits are set.
			_x = (anchor & Graphics.RIGHT) == Graphics.RIGHT ? xDraw - (size_x * (numLen - 1)) : _x;
			_x = (anchor & Graphics.HCENTER) == Graphics.HCENTER ? xDraw - (((numLen - 1) * size_x) / 2) : _x; 
			// 从图片中裁切出第id个格子绘制
			g.drawRegion(img, size_x * id, 0, size_x, size_y, 0, (_x) + size_x * iter, yDraw, 0);
		}
	}
}
