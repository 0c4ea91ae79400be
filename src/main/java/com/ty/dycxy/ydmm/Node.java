/*
 * A mutable point with extra sin and index fields.
 */
package com.ty.dycxy.ydmm;

public class Node {
	float x, y;
	float sin;
    byte index;
    public Node(float x, float y) {
        this.x = x;
        this.y = y;
        index = 0;
    }
}
