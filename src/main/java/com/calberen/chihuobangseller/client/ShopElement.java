package com.calberen.chihuobangseller.client;

/**
 * 网店滚动图片的数据
 *
 */
public class ShopElement {
	/**
	 * Every value, numeric ones included, is held as a string.
	 */
	public String id;//ID，自增
	public String shop_id;//网店ID
	public String img_url;//图片URL
	public String create_time;//创建时间
	public String is_del;//是否删除，0：未删除，1:已删除
	public String sort;//排列顺序
}
