package com.ty.action;

/**
 * 帧：要画的切片（图片号、源矩形、相对锚点的偏移），以及身体框和攻击框。
 */
public class FrameData {
	/** 每个切片 {图片号, 源x, 源y, 宽, 高, 偏移x, 偏移y} */
	int[][] clips;
	/**
	 * null rather than empty when the frame has no body lines; the same holds for atkRect.
	 */
	public RectData[] bodyRect;
	public RectData[] atkRect;
}
