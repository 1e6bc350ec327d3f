/*
 * Builds a modal, titleless loading dialog from the dialog_loading layout. The window wraps its
 * content, the img view plays the loading_public animation, and tipTextView shows the given
 * message. Neither the back key nor an outside touch closes it, so the caller has to dismiss it.
 */
package com.calberen.chihuobangseller.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberen.chihuobangseller.R;

public class DialogLoading extends Dialog {


    public DialogLoading(Context context,String msg) {
        super(context);

        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        this.setContentView(R.layout.dialog_loading);

        
        Window window = this.getWindow();

     // 设置窗口大小
        window.setLayout(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.loading_dialog);  //添加动画
        
        ImageView image = (ImageView) this.findViewById(R.id.img);
        TextView txt_msg = (TextView) this.findViewById(R.id.tipTextView);
      //旋转
		Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_public); 
		image.startAnimation(rotateAnimation);
		//提示信息
		txt_msg.setText(msg);

      //设置是否响应返回事件
        setCancelable(false);
        
      //设置点击取消不消失
        setCanceledOnTouchOutside(false);
    }
}
