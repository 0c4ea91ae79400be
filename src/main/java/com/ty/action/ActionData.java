/*
 * Holds one action: its frame numbers in play order, and their count.
 */
package com.ty.action;

/**
 * 动作：按顺序播放的帧号。
 */
public class ActionData {
	public int frameNum;
	public int[] frameID;
}
