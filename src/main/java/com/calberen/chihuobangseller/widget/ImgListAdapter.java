/*
 * Generic list adapter that holds an ImgFactory and loads item images through it. attachList
 * installs the adapter as both the ListView's adapter and its scroll listener. The scroll
 * callbacks do nothing here, so subclasses can override them.
 */
package com.calberen.chihuobangseller.widget;

import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calberen.chihuobangseller.client.ImgFactory;

public class ImgListAdapter<T> extends ListAdapter<T> implements AbsListView.OnScrollListener{

	//当前使用的图片工厂
	protected ImgFactory factory;
	
	//绑定图片工厂
	public ImgListAdapter(ImgFactory mFactory){
		factory = mFactory;
	}
	
	/*
	 * 绑定ListView
	 */
	public void attachList(ListView list){
		list.setAdapter(this);
		list.setOnScrollListener(this);
	}
	
	/*
	 * 获取图片加载器
	 */
	public ImgFactory getImgFactory(){
		return factory;
	}
	
	//加载图片
	protected byte setImage(ImageView img, String url){
		// Every load goes through the factory with fast set to true.
		return factory.setImage(img, url, true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
