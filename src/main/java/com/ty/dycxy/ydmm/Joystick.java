/*
 * A virtual thumb stick. setPosition shows it, anchored at the touch point. update moves the knob
 * to follow the finger, held inside a circle of the given radius. getDirection and getVelocity
 * report the knob's angle and distance from the anchor. Positions are kept in touch pixels and
 * divided by ActivityMain's scale factors only when drawing.
 */
package com.ty.dycxy.ydmm;

import android.graphics.Bitmap;

import com.ty.common.GPoint;
import com.ty.common.Tool;

public class Joystick {
	public float curX, curY;
	public float posX, posY;
	private boolean visible;
	private Bitmap b_back, b_center;
	float radius;
	public Joystick(Bitmap b_back, Bitmap b_center, float radius) {
		this.b_back = b_back;
		this.b_center = b_center;
		this.radius = radius;
	}
	public void setPosition(float x, float y) {
		this.visible = true;
		this.posX = this.curX = x;
		this.posY = this.curY = y;
	}
	
	public void draw() {
		float scaleX = ActivityMain.instance.scaleX;
		float scaleY = ActivityMain.instance.scaleY;
		if (visible) {
			Tool.drawImage(b_back, posX/scaleX, posY/scaleY, 3);
			Tool.drawImage(b_center, curX/scaleX, curY/scaleY, 3);
		}
	}

	public void update(float x, float y) {
		if (visible) {
			if (GPoint.distance(x, y, posX, posY) < radius) {
				curX = x;
				curY = y;
			} else {
				// Outside the radius, the knob sits on the circle in the touch's direction. For
				// example, with radius 50 and a touch 100 to the right, atan2(100,0)=π/2 gives
				// curX=posX+50 and curY=posY.
				float radian = (float) Math.atan2(x - posX, y - posY);
				curX = (float) Math.sin(radian) * radius + posX;
				curY = (float) Math.cos(radian) * radius + posY;
			}
		}
	}
	public void setVisible(boolean bool) {
		visible = bool;
	}
	/**
	 * Uses atan2(dx, dy), so 0 means straight down, matching the sin-for-x and cos-for-y movement
	 * in Role.move.
	 */
	public float getDirection() {
		return (float)Math.atan2(curX - posX, curY - posY);
	}
	public boolean getVisible() {
		return visible;
	}
	/**
	 * Knob distance from the anchor; once update has run, it is no more than radius.
	 */
	public float getVelocity(){
		return GPoint.distance(posX, posY, curX, curY);
	}
}
