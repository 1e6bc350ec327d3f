/*
 * Builds every tab view once in the constructor and tracks one selected index. A tap on a tab's
 * frame goes through onClick to setSelectPage. That method turns the old tab's text back to black,
 * colors the new one with the select color, then notifies the TableChangeListener with the new and
 * previous index. No tab is selected until setSelectPage is first called.
 */
package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberen.chihuobangseller.R;

/**
 * A row of equal-width tabs built from the styled attributes menuText (a string array) and
 * menuTextDrawable (an optional drawable array), with a 1px divider after each tab.
 */
public class PageTableLayout extends LinearLayout implements View.OnClickListener{
	private TextView[] tables;
	private int changeColor = Color.BLACK;
	/**
	 * -1 means no tab is selected, and setSelectPage uses it to skip resetting a previous tab.
	 */
	private int selected = -1;
	private TableChangeListener listener;
	
	public PageTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CHBPageTable);
		int menuText = typeArray.getResourceId(R.styleable.CHBPageTable_menuText, 0);
		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.content_vertical_margin);
		if(menuText != 0){
			String[] texts = res.getStringArray(menuText);
			// Entries stay 0 where no drawable is given. A 0 id sets no right-hand drawable, so
			// those tabs show text only.
			int[] draws = new int[texts.length];
			// menuText is reused, first for the drawable array id and then for its clamped length.
			menuText = typeArray.getResourceId(R.styleable.CHBPageTable_menuTextDrawable, 0);
			if(menuText != 0){
				TypedArray drawables = res.obtainTypedArray(menuText);
				menuText = drawables.length();
				// The clamp keeps reads inside draws. With 3 texts and 5 drawables only 3 are
				// read; with 2 drawables the third tab gets none.
				if(menuText > draws.length)
					menuText = draws.length;
				for(int i = 0; i < menuText; ++i){
					draws[i] = drawables.getResourceId(i, 0);
				}
				// The TypedArray is recycled once read, and the ids already copied into draws
				// remain usable.
				drawables.recycle();
			}
			tables = new TextView[texts.length];
			int txtSize = res.getDimensionPixelSize(R.dimen.menu_size);
			for(int i = 0; i < texts.length; ++i){
				FrameLayout frame = new FrameLayout(context);
				// The tag holds the tab index, which onClick casts back to Integer.
				frame.setTag(i);
				frame.setPadding(0, padding * 2, 0, padding * 2);
				frame.setOnClickListener(this);
				tables[i] = new TextView(context);
				tables[i].setText(texts[i]);
				tables[i].setTextColor(Color.BLACK);
				tables[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				tables[i].setGravity(Gravity.CENTER);
				tables[i].setCompoundDrawablePadding(4);
				tables[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, draws[i], 0);
				
				FrameLayout.LayoutParams inParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				inParams.gravity = Gravity.CENTER;
				frame.addView(tables[i], inParams);
				
				// Width 0 with weight 1 makes the LinearLayout split the spare width evenly among
				// the frames.
				LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				frameParams.weight = 1f;
				addView(frame, frameParams);
				
				// A divider follows every tab, the last one included, and is inset vertically by
				// padding.
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
				lineParams.setMargins(0, padding, 0, padding);
				View line = new View(context);
				line.setBackgroundColor(res.getColor(R.color.text_gray));
				addView(line, lineParams);
			}
		}
		typeArray.recycle();
		setBackgroundResource(R.drawable.bg_bottom_line);
	}
	
	public TextView getText(int idx){
		if(idx < tables.length && idx >= 0)
			return tables[idx];
		else
			return null;
	}
	
	public void setSelectColor(int color){
		changeColor = color;
	}
	
	public void setOnChangeListener(TableChangeListener listener){
		this.listener = listener;
	}
	
	public int getSelectPage(){
		return selected;
	}
	
	public void setSelectPage(int page){
		// idx keeps the previous index for the listener before selected is overwritten.
		int idx = selected;
		// Reselecting the current tab changes no colors, but the listener is still called with
		// oldPage equal to nowPage.
		if(page != selected){
			if(selected >= 0){
				tables[selected].setTextColor(Color.BLACK);
			}
			// page must be a valid index into tables, or this line throws.
			tables[page].setTextColor(changeColor);
			selected = page;
		}
		if(listener != null){
			listener.onTableChange(this, page, idx);
		}
	}

	@Override
	public void onClick(View v) {
		setSelectPage((Integer)v.getTag());
	}
	
	/**
	 * Called after each setSelectPage, whether from a tap or from code. oldPage is -1 on the first
	 * selection.
	 */
	public interface TableChangeListener{
		public void onTableChange(PageTableLayout table, int nowPage, int oldPage);
	}

}
