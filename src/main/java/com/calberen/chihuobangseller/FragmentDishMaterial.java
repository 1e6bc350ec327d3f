/*
 * Shows a dish's main ingredients, read from the Dish serialized under "dish" in the fragment's
 * arguments, in the layout's txt_dish_material view.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.widget.TextView;

import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.client.Dish;

/**
 * Shows the dish's main ingredients.
 */
public class FragmentDishMaterial extends BaseFragment {
	private Dish dish;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments no layout is set, so the fragment shows nothing.
		if (bundle != null) {
			dish = (Dish) bundle.getSerializable("dish");
			// Must come before findViewById, which returns null while no layout has been inflated.
			setContentView(R.layout.fragment_dish_material);
			TextView txt_dish_material = (TextView) findViewById(R.id.txt_dish_material);
			// When ingredients is null, the layout's own text stays.
			if (dish.ingredients != null) {
				txt_dish_material.setText(dish.ingredients);
			}
		}
	}
}
