/*
 * Shows a two-option bottom sheet on the dialog_pop_bottom layout. Its two text views take labels
 * from the string resource ids passed in, and getters expose them so the caller can attach
 * actions. Only the cancel button is wired to onClick here, which dismisses the dialog.
 */
package com.calberen.chihuobangseller.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.calberen.chihuobangseller.R;

public class DialogSelectImg extends Dialog implements View.OnClickListener {

	private TextView txtOne;
	private TextView txtTwo;

	public DialogSelectImg(Context context,int strOne,int strTwo) {
		super(context);
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is dropped before this call because Android refuses feature requests
		// once content is set.
		this.setContentView(R.layout.dialog_pop_bottom);

		// 调整dialog位置
		Window window = this.getWindow();
		// A transparent window background drops the default dialog frame, so the layout's own
		// background shows, and the full-width layout lets the sheet span the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置窗口格式
		// 设置窗口大小
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 设置窗口从底部弹出
		window.setGravity(Gravity.BOTTOM);

		// 设置窗口动画效果
		window.setWindowAnimations(R.style.BottomPop);

		// 设置点击外部可取消
		setCanceledOnTouchOutside(true);

		txtOne = (TextView) this.findViewById(R.id.txt_dialog_one);
		// strOne and strTwo are string resource ids, not text.
		txtOne.setText(strOne);

		txtTwo = (TextView) this.findViewById(R.id.txt_dialog_two);
		txtTwo.setText(strTwo);

		this.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
	}

	public TextView getBtnOne() {
		return txtOne;
	}

	public TextView getBtnTwo() {
		return txtTwo;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
