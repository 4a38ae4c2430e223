/*
 * Holds one static, shared list of Point objects; the positional add throws
 * IndexOutOfBoundsException when pos is outside 0 to size.
 */
package com.welvevan.smart.player.client.been;

import java.util.ArrayList;
import java.util.List;

public class PointList {
	
	private static List<Point> mPointList = new ArrayList<Point>();
	
	public static void setPointList(Point mPoint) {
		mPointList.add(mPoint);
	}
	
	public static void setPointList(int pos, Point mPoint) {
		mPointList.add(pos, mPoint);
	}
	
	public static List<Point> getPointList() {
		return mPointList;
	}

}
