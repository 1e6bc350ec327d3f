/*
 * Shows a titleless dialog from the dialog_select_city layout that slides up from the bottom and
 * closes on an outside touch. It exposes its cancel and confirm text views and three list views
 * through getters. Adapters and selection logic are left to the caller. onClick dismisses, so the
 * dialog itself can be registered as a view's click listener.
 */
package com.calberen.chihuobangseller.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.calberen.chihuobangseller.R;

public class DialogSelectCity extends Dialog implements View.OnClickListener {

	private TextView txt_cancel;
	private TextView txt_complete;
	private ListView listView1;
	private ListView listView2;
	private ListView listView3;

	public DialogSelectCity(Context context) {
		super(context);
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is dropped before this call because Android refuses feature requests
		// once content is set.
		this.setContentView(R.layout.dialog_select_city);

		// 调整dialog位置
		Window window = this.getWindow();

		// 设置窗口从底部弹出
		window.setGravity(Gravity.BOTTOM);

		// 设置窗口动画效果
		window.setWindowAnimations(R.style.BottomPop);

		// 设置点击外部可取消
		setCanceledOnTouchOutside(true);

		// The views are looked up once here, so the getters return the same instances for the
		// dialog's lifetime.
		txt_cancel = (TextView) this.findViewById(R.id.pickcitycancle);
		txt_complete = (TextView) this.findViewById(R.id.pickcityconfirm);
		listView1 = (ListView) this.findViewById(R.id.list1);
		listView2 = (ListView) this.findViewById(R.id.list2);
		listView3 = (ListView) this.findViewById(R.id.list3);
	}

	public TextView getTxtCancel() {
		return txt_cancel;
	}

	public TextView getTxtComplete() {
		return txt_complete;
	}

	public ListView getList1() {
		return listView1;
	}

	public ListView getList2() {
		return listView2;
	}

	public ListView getList3() {
		return listView3;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
