package com.gd.ca.mail.gesture.common;

/**
 * State codes for a point on the nine-point gesture grid; each value must stay distinct.
 */
public class Constants {

	//当前选中点 在九宫格为正常点
	public static final int POINT_STATE_NORMAL = 0;
	//当前选中点 在九宫格上为选中点
	public static final int POINT_STATE_SELECTED = 1;
	//当前选中点 在九宫格为错误点
	public static final int POINT_STATE_WRONG = 2;
}
