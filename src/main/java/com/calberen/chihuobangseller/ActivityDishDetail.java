/*
 * Shows one dish, loaded by its id, with a header picture, price and split figures, and three tabs
 * of detail pages, and lets the shop add the dish. onCreate reads the extras, closes at once when
 * there is no id, then sets up the toolbar and scroll handling, shows the loading dialog and sends
 * request 0. The reply to request 0 fills the shared field dish, and only then are the picture,
 * the text views and the tab fragments built, since all of them read dish. A click on the select
 * button sends request 1 with dish.id, and its success closes the screen.
 */
package com.calberen.chihuobangseller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.indicator.IndicatorViewPager;
import com.meldavel.ui_library.indicator.ScrollIndicatorView;
import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;
import com.meldavel.ui_library.indicator.utils.ViewPagerExx;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.Dish;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.nineoldandroids.view.ViewHelper;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import java.text.DecimalFormat;

public class ActivityDishDetail extends BaseSlidingActionBarActivity implements View.OnClickListener, ObservableScrollViewCallbacks {
    private Dish dish;
    private ImgFactory factory;
    private LayoutInflater inflater;
    /**
     * Scroll distance in pixels over which the toolbar fades from clear to the theme colour; it is
     * the divisor in onScrollChanged, so it must be above zero.
     */
    private int mParallaxImageHeight;
    private View img_dish_photo;
    private View mToolbarView;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Its length sets the page count and the size of fragments, but initFragment fills indexes 0
     * to 2 by hand, so a new title needs a matching fragment there.
     */
    private String[] tabTitles = new String[]{"菜品简介", "主要食材", "制作工艺"};
    private Fragment[] fragments;
    private String dishId;
    private boolean selected;


    /**
     * selected (the shop has the dish already) is read back in onCreate from the extra "flag"; when
     * it is missing, it defaults to false, which shows the select button.
     */
    public static void startDishDetail(Context context, String dishId, Boolean selected) {
        Intent intent = new Intent(context, ActivityDishDetail.class);
        intent.putExtra("dishId", dishId);
        intent.putExtra("flag", selected);
        IntentUtils.startPreviewActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected = getIntent().getBooleanExtra("flag", false);
        dishId = getIntent().getStringExtra("dishId");
        // The return is needed because finish() does not stop the rest of onCreate; without it the
        // layout would be built and a request sent with a null id.
        if (dishId == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_dish_detail);
        factory = this.getClient().createImgFactory(-1);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The loading dialog shown here is closed in onResult or, on failure, in onException.
        dialogShow();
        initParallaxFunction();
        getDishDetail();
    }

    private void getDishDetail() {
        TaskHandle handle = this.getClient().arrangeGetDish(dishId);
        // Id 0 routes this reply to the first branch of onResult; request 1 is the add-dish call
        // from onClick.
        handle.setId(0);
        handle.setReceiver(this);
        handle.pullTrigger();
    }

    private void initParallaxFunction() {
        img_dish_photo = findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        // Alpha 0 makes the toolbar fully transparent over the picture until the user scrolls.
        setBackgroundAlpha(mToolbarView, 0, getResources().getColor(R.color.app_theme));
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
    }

    //根据获取滑动的距离计算背景透明度
    private void setBackgroundAlpha(View view, float alpha, int rgb) {
        // Turns a 0 to 1 fraction into an 8-bit alpha and clamps it, so values outside that range,
        // such as from overscroll, stay valid.
        int mAlpha = (int) (255 * alpha);
        if (mAlpha > 255) {
            mAlpha = 255;
        }
        if (mAlpha < 0) {
            mAlpha = 0;
        }
        // Example: alpha 0.5 gives 127, shifted to 0x7F000000; the mask below drops rgb's own
        // alpha, so the sum is 0x7F plus the colour's low 24 bits with no overlapping bits.
        mAlpha = mAlpha << 24;
        rgb = 0x00ffffff & rgb;
        view.setBackgroundColor(mAlpha + rgb);
    }

    private void initImageView() {
        ImageView dish_img = (ImageView) findViewById(R.id.image);
        // Any return value other than SetSuccess from setImage falls back to the bundled placeholder
        // picture.
        if (factory.setImage(dish_img, getString(R.string.server_url) + dish.img1) != ImgFactory.SetSuccess)
            dish_img.setImageResource(R.drawable.img_dish_photo);
    }

    private void initViews() {
        TextView txt_dish_name_data = (TextView) findViewById(R.id.txt_dish_name_data);
        txt_dish_name_data.setText("[" + dish.sortname + "]" + "\b" + dish.name);
        TextView txt_dish_state_data = (TextView) findViewById(R.id.txt_dish_state_data);
        // Any state other than 0, 1 or 2 leaves the text the layout gave the view.
        switch (dish.state) {
            case 0:
                txt_dish_state_data.setText("等待审核");
                break;
            case 1:
                txt_dish_state_data.setText("等待选择");
                break;
            case 2:
                txt_dish_state_data.setText("已有商家选择");
                break;
            default:
                break;
        }
        TextView txt_upload_time = (TextView) findViewById(R.id.txt_upload_time);
        txt_upload_time.setText("上传时间" + "\b" + dish.create_time);
        TextView txt_dish_unit_price_data = (TextView) findViewById(R.id.txt_dish_unit_price_data);
        txt_dish_unit_price_data.setText("¥" + dish.price);
        TextView txt_restaurant_divide_proportion = (TextView) findViewById(R.id.txt_restaurant_divide_proportion);
        txt_restaurant_divide_proportion.setText(dish.shopcut + "%");
        TextView txt_cook_divide_proportion = (TextView) findViewById(R.id.txt_cook_divide_proportion);
        txt_cook_divide_proportion.setText(dish.usercut + "%");
        TextView txt_service_change = (TextView) findViewById(R.id.txt_service_change);
        txt_service_change.setText(dish.chbcut + "%");
        Double price = Double.valueOf(dish.price);
        Double cut = Double.valueOf(dish.shopcut);
        // Shop share of the price, e.g. price 20 and shopcut 30 give 20 * 30 / 100 = 6, shown as
        // "¥6.00".
        Double earning = price * cut / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        TextView txt_dish_earning = (TextView) findViewById(R.id.txt_dish_earning);
        txt_dish_earning.setText("¥" + df.format(earning));
        // When selected is true, the select button is hidden and never gets a click listener.
        if (selected) {
            findViewById(R.id.btn_select).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_select).setOnClickListener(this);
        }
    }

    private void initFragment() {

        ViewPagerExx viewPager = (ViewPagerExx) findViewById(R.id.tab_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        ColorBar colorBar = new ColorBar(this, Color.rgb(255, 102, 153), 5);
        indicator.setScrollBar(colorBar);
        int selectColorId = R.color.app_theme;
        int unSelectColorId = R.color.main;
        // Both size ids are the same resource, so tab text keeps one size and only its colour
        // changes on selection.
        int selectSizeId = R.dimen.tab_top_fontsize_unselect;
        int unSelectSizeId = R.dimen.tab_top_fontsize_unselect;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId).setSizeId(this, selectSizeId, unSelectSizeId));
        // Fragments are created once here; getFragmentForPage hands back these same instances.
        fragments = new Fragment[this.tabTitles.length];
        fragments[0] = new FragmentDishBrief();
        fragments[1] = new FragmentDishMaterial();
        fragments[2] = new FragmentDishPractice();
        // A limit of 2 keeps the pages on each side of the current one alive, so all three pages
        // stay built.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // Must be set before the adapter is attached, because getViewForTab inflates each tab with
        // it.
        this.inflater = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(new DishDetailIndicatorAdapter(getSupportFragmentManager()));

    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.app_theme);
        // Example: with a height of 300, scrollY 150 gives 1 - 150 / 300 = 0.5, and any scrollY of
        // 300 or more gives 1, fully opaque.
        float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
        setBackgroundAlpha(mToolbarView, alpha, baseColor);
        // Integer half of the scroll moves the picture down at half speed, which makes the
        // parallax effect.
        ViewHelper.setTranslationY(img_dish_photo, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    private class DishDetailIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public DishDetailIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused and only gets a new title.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }

            TextView textView = (TextView) convertView;
            // The modulo keeps the index inside tabTitles even if the indicator asks for a
            // position past the last tab.
            textView.setText(tabTitles[position % tabTitles.length]);
            int padding = 30;
            textView.setPadding(padding, 0, padding, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            Bundle bundle = new Bundle();
            // The current dish goes to each page as an argument; it is never null here because the
            // adapter is only attached after the reply has been parsed.
            bundle.putSerializable("dish", dish);
            fragments[position].setArguments(bundle);
            return fragments[position];

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the data set is
            // refreshed, so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the select button has this listener, and it exists only after the dish is loaded,
        // so dish.id is set here.
        dialogShow();
        TaskHandle handle = this.getClient().arrangeShopAddDish(dish.id);
        handle.setId(1);
        handle.setReceiver(this);
        handle.pullTrigger();
    }

    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        super.onResult(handle, result);
        // The ids set on the handles pick the branch: 0 for loading the dish, 1 for adding it to
        // the shop.
        switch (handle.id()) {
            case 0:
                if (result.code() == CHBRsp.CodeSuccess) {
                    try {
                        dish = result.parseDish();
                    } catch (HttpProcessException e) {
                        // A reply that cannot be read is handled like a failed request.
                        onException(handle, e);
                        return;
                    }
                    // Order matters only in that dish must be set first; each of the three init
                    // methods reads it.
                    dialogDismiss();
                    initImageView();
                    initViews();
                    initFragment();
                } else {
                    // On a failed load the dialog closes and the message is shown, but the screen
                    // stays open with its empty layout.
                    dialogDismiss();
                    toast(result.str());
                }
                break;
            case 1:
                if (result.code() == CHBRsp.CodeSuccess) {
                    toast(result.str());
                    // A successful add closes the screen with the same slide-out animation used
                    // for back and up.
                    finish();
                    overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                } else
                    toast(result.str());
                dialogDismiss();
                break;
        }
    }

    @Override
    public void onException(TaskHandle handle, Throwable e) {
        super.onException(handle, e);
        // Closes the loading dialog for both requests, including a reply that could not be parsed.
        dialogDismiss();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen with the slide animation rather than going to
            // a parent screen.
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super so it applies to the finish that super.onBackPressed()
        // starts.
        overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
    }

}
