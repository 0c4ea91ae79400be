/*
 * Holds six fixed item-code strings as public static final constants, TAG_ZZ through TAG_XG, for
 * other classes to read; the class has no behaviour.
 */
package com.ty.common;

public class MMConfig {
	/**移动入口商品代码*/
	public static final String TAG_ZZ="30000446000701";
	/**移动入口商品代码*/
	public static final String TAG_DJ="30000446000702";
	/**移动入口商品代码*/
	public static final String TAG_JF="30000446000703";
	/**移动入口商品代码*/
	public static final String TAG_SM="30000446000704";
	/**移动入口商品代码*/
	public static final String TAG_ZB="30000446000705";
	/**移动入口商品代码*/
	public static final String TAG_XG="30000446000706";
}
