/*
 * Shows the story text of a dish passed in the fragment arguments under the key "dish"; without
 * arguments no layout is set.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.widget.TextView;

import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.client.Dish;

public class FragmentDishBrief extends BaseFragment {
	private Dish dish;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			dish = (Dish) bundle.getSerializable("dish");
			setContentView(R.layout.fragment_dish_brief);
			TextView txt_dish_breif = (TextView) findViewById(R.id.txt_dish_breif);
			// A null story leaves whatever text the layout itself defines.
			if (dish.story != null) {
				txt_dish_breif.setText(dish.story);
			}
		}
	}
}
