/*
 * Sets a GridView's height so that every row is shown, for example inside a scrolling parent.
 */
package com.xy.profit.allian.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 把gridview内容显示完全
 */
public class GridViewUtil {
	
	/**
	 * 把gridview显示完全:设置高度
	 * @param gridView
	 */
	public static void setGridViewHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Assumes four columns and measures only the first item of each row, with unspecified
		// specs. Ten items measure positions 0, 4 and 8, so three row heights are summed.
		for (int i = 0; i < adapter.getCount(); i+=4) { //每次4条数据
			View listItem = adapter.getView(i, null, gridView);
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight();
		}  
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		// Adds a fixed 40 pixels to the summed row heights.
		params.height += 40;
		((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
		gridView.setLayoutParams(params); 
	}
}
