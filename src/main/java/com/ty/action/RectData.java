/*
 * Immutable box set once in the constructor and read only through getters; ActionSet keeps lists
 * of them as each frame's body and attack boxes.
 */
package com.ty.action;

/**
 * 帧内矩形（身体框或攻击框），坐标相对锚点，单位为未缩放的精灵像素。
 */
public class RectData {
	private int x, y, width, height;

	public RectData(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
