/*
 * Collects the first page of an event-publishing form: eleven text fields, three date-then-time
 * pickers, up to three tag checkboxes labelled from a server list, and one picture. onCreate
 * builds the pickers, then the checkboxes (which also starts the tag request, handle id 0), then
 * the fields. Picking a date opens the matching time picker, and the time callback writes the
 * formatted date and time into its field. A photo taken or picked is shown and uploaded (handle id
 * 1), and onResult keeps the returned path in img_path. Submit checks each field, the path and the
 * tags, then passes all values in an Intent to ActivityPublishActTwo.
 */
package com.calberen.chihuobangseller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.meldavel.ui_library.dataAndTimePicker.TimePickerDialog;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.ActTag;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.widget.DialogSelectImg;
import com.calberen.chihuobangseller.widget.Utils;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One instance receives clicks, date and time picks and checkbox changes through the four listener
 * interfaces, and gets task results through the onResult and onException overrides.
 */
public class ActivityPublishAct extends BaseSlidingActionBarActivity implements
		View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Assigned to the current instance in onCreate and cleared when that instance is destroyed.
	 */
	static ActivityPublishAct ActivityPublishAct_instance;
	/*
	 * 日历控件用的TAG
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * All three date pickers are shown under DATEPICKER_TAG and all three time pickers under
	 * TIMEPICKER_TAG.
	 */
	public static final String TIMEPICKER_TAG = "timepicker";

	/**
	 * The et_ fields are read only when the form is submitted; the three time fields are the same
	 * views as startEditText, endEditText and applyEditText.
	 */
	private EditText et_act_name;
	private EditText et_select_start_time;
	private EditText et_select_end_time;
	private EditText et_select_apply_start_time;
	private EditText et_compere;
	private EditText et_act_people_limit;
	private EditText et_act_price;
	private EditText et_act_contact_people;
	private EditText et_act_contact_phone;
	private EditText et_act_location;
	private EditText et_act_brief;
	private ImageView img_add_pic;
	/**
	 * Bitmap currently shown in img_add_pic; it is recycled when a new picture replaces it and in
	 * onDestroy.
	 */
	private Bitmap photo_upload;// 上传的图片
	/**
	 * Server path of the uploaded picture; it stays null until an upload succeeds, and submit is
	 * refused while it is null.
	 */
	private String img_path;

	/**
	 * Each time field has its own date and time dialogs; the callbacks tell them apart by
	 * reference.
	 */
	private DatePickerDialog startDatePickerDialog;
	private DatePickerDialog endDatePickerDialog;
	private DatePickerDialog applyDatePickerDialog;
	private TimePickerDialog startTimePickerDialog;
	private TimePickerDialog applyTimePickerDialog;
	private TimePickerDialog endTimePickerDialog;

	private DialogSelectImg dialog;

	/**
	 * Same order as checkBoxArray, so index i names the same box in both.
	 */
	private int checkBoxIds[];

	/**
	 * Running count of checked boxes, raised and lowered in onCheckedChanged and never below 0.
	 */
	private int cbIsCheckedCount;

	/**
	 * Date parts hold a 1-based month (month + 1), and these fields are only used to build the
	 * field text in onTimeSet.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int startHour;
	private int startMinute;

	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;
	private int endMinute;

	private int applyYear;
	private int applyMonth;
	private int applyDay;
	private int applyHour;
	private int applyMinute;

	/**
	 * Found by the same ids as et_select_start_time, et_select_end_time and
	 * et_select_apply_start_time; onTimeSet writes through these, and submit reads through the et_
	 * fields.
	 */
	private EditText startEditText;
	private EditText endEditText;
	private EditText applyEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initCalendar, initCheckBox and initViews look up views.
		setContentView(R.layout.activity_publish_act);
		ActivityPublishAct_instance=this;
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle("发布活动");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initCalendar();
		initCheckBox();
		initViews();

	}

	private void initViews() {
		findViewById(R.id.btn_act_information_ok).setOnClickListener(this);

		et_act_name = (EditText) findViewById(R.id.edit_act_name);
		et_select_start_time = (EditText) findViewById(R.id.edit_select_start_time);
		et_select_end_time = (EditText) findViewById(R.id.edit_select_end_time);
		et_select_apply_start_time = (EditText) findViewById(R.id.edit_select_apply_start_time);
		et_compere = (EditText) findViewById(R.id.edit_compere);
		et_act_people_limit = (EditText) findViewById(R.id.edit_act_people_limit);
		et_act_price = (EditText) findViewById(R.id.edit_act_price);
		et_act_contact_people = (EditText) findViewById(R.id.edit_act_contact_people);
		et_act_contact_phone = (EditText) findViewById(R.id.edit_act_contact_phone);
		et_act_location = (EditText) findViewById(R.id.edit_act_location);
		et_act_brief = (EditText) findViewById(R.id.edit_act_brief);
		img_add_pic = (ImageView) findViewById(R.id.img_add_pic);
		img_add_pic.setOnClickListener(this);
	}

	/*
	 * 日历控件
	 */
	private void initCalendar() {
		Calendar calendar = Calendar.getInstance();
		
		// Every dialog starts at the date and time when the screen was created and is not reset
		// later.
		startDatePickerDialog = DatePickerDialog.newInstance(
				this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH), true);
		startTimePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true, false);
		startEditText = (EditText) findViewById(R.id.edit_select_start_time);
		startEditText.setOnClickListener(this);

		endDatePickerDialog = DatePickerDialog.newInstance(
				this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH), true);
		endTimePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true, false);
		endEditText = (EditText) findViewById(R.id.edit_select_end_time);
		endEditText.setOnClickListener(this);

		applyDatePickerDialog = DatePickerDialog.newInstance(
				this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH), true);
		applyTimePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true, false);
		applyEditText = (EditText) findViewById(R.id.edit_select_apply_start_time);
		applyEditText.setOnClickListener(this);
	}
	
	//活动标签
	private List<ActTag> tagList;
	private CheckBox[] checkBoxArray;

	private void initCheckBox() {
		tagList = new ArrayList<ActTag>();
		// Sized for the nine ids below; adding an id means enlarging this array too.
		checkBoxArray = new CheckBox[9];
		checkBoxIds = new int[] { R.id.checkbox_restaurant_interaction, R.id.checkbox_making_friends,
				R.id.checkbox_indoor_game, R.id.checkbox_outdoor_development,R.id.checkbox_swimming_fitness,
				R.id.checkbox_exhibition,R.id.checkbox_roadshow, R.id.checkbox_online_interactive,R.id.checkbox_ohters };
		for (int i = 0; i < checkBoxIds.length; i++) {
			checkBoxArray[i] = ((CheckBox) findViewById(checkBoxIds[i]));
			checkBoxArray[i].setOnCheckedChangeListener(this);
		}
		// Id 0 marks this as the tag-list request in onResult, and the result is delivered to this
		// activity.
		TaskHandle handle=getClient().arrangeGetOnlineActTag();
		handle.setReceiver(this);
		handle.setId(0);
		handle.pullTrigger();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: checking a third box makes the count 3, so every unchecked box is made
		// non-clickable; unchecking one brings it to 2 and all boxes become clickable again.
		cbIsCheckedCount = isChecked ? cbIsCheckedCount + 1
				: (cbIsCheckedCount > 0 ? cbIsCheckedCount - 1 : 0);// 获取当前选中的checkbox数量

		if (cbIsCheckedCount >= 3) {
			// 当选中的标签数量大于2个时，将会禁止选中其它checkbox
			for (int i = 0; i < checkBoxIds.length; i++) {
				if (!checkBoxArray[i].isChecked()) {
					checkBoxArray[i].setClickable(false);
				}
			}
		} else {
			// 若当前选中标签数量小于3个，将会放开CheckBox的禁用权限
			for (int i = 0; i < checkBoxIds.length; i++) {
				checkBoxArray[i].setClickable(true);
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_select_start_time:
			startDatePickerDialog.setVibrate(true);
			// Only years 2015 to 2020 can be picked.
			startDatePickerDialog.setYearRange(2015, 2020);
			startDatePickerDialog.setCloseOnSingleTapDay(false);
			startDatePickerDialog.show(getSupportFragmentManager(),
					DATEPICKER_TAG);
			break;
		case R.id.edit_select_end_time:
			endDatePickerDialog.setVibrate(true);
			endDatePickerDialog.setYearRange(2015, 2020);
			endDatePickerDialog.setCloseOnSingleTapDay(false);
			endDatePickerDialog.show(getSupportFragmentManager(),
					DATEPICKER_TAG);
			break;
		case R.id.edit_select_apply_start_time:
			applyDatePickerDialog.setVibrate(true);
			applyDatePickerDialog.setYearRange(2015, 2020);
			applyDatePickerDialog.setCloseOnSingleTapDay(false);
			applyDatePickerDialog.show(getSupportFragmentManager(),
                    DATEPICKER_TAG);
			break;
		case R.id.img_add_pic:
			// The dialog is built once and reused; its two buttons report to this onClick, where
			// the camera and gallery cases handle them.
			if (dialog == null) {
				dialog = new DialogSelectImg(ActivityPublishAct.this,
						R.string.take_pic, R.string.pick_from_gallery);
				dialog.getBtnOne().setOnClickListener(this);
				dialog.getBtnTwo().setOnClickListener(this);
			}
			dialog.show();
			break;
		case R.id.btn_act_information_ok:
			// Fields are checked in form order, and the first empty one shows its hint and leaves
			// the switch without going on.
			if (et_act_name.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.hint_key_act_name));
				break;
			}
			if (et_select_start_time.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_select_start_time));
				break;
			}

			if (et_select_end_time.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_select_end_time));
				break;
			}

			if (et_select_apply_start_time.getText().toString().trim()
					.isEmpty()) {
				toast(getString(R.string.act_select_apply_start_time));
				break;
			}

			if (et_compere.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.compere));
				break;
			}

			if (et_act_people_limit.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_people_limit));
				break;
			}
			if (et_act_price.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_price));
				break;
			}

			if (et_act_contact_people.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_contact_people));
				break;
			}

			if (et_act_contact_phone.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_contact_phone));
				break;
			}

			if (et_act_location.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_location));
				break;
			}
			if (et_act_brief.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.act_brief));
				break;
			}

			// A picture that was chosen but whose upload has not succeeded still leaves img_path
			// null.
			if (img_path == null) {
				toast(getString(R.string.act_upload_pic));
				break;
			}
			StringBuilder sb=new StringBuilder("");
			String tagId=null;
			// Each checked box at index i contributes tagList.get(i).id plus a comma, so boxes and
			// tags must stay in the same order. Example: boxes 0 and 2 checked with tag ids 5 and
			// 8 give "5,8," with the trailing comma kept. A box with no tag at its index adds nothing.
			for (int i=0;i<checkBoxArray.length;i++) {
				if(checkBoxArray[i].isChecked() && i<tagList.size()){
					tagId= tagList.get(i).id + ",";
				}
				if(tagId!=null){
					sb.append(tagId);
				}
				tagId=null;
			}
			// Empty when no checked box has a tag at its index, for example when the tag list has
			// not loaded yet.
			if(sb.toString().isEmpty()) {
				toast(getString(R.string.select_one_tag_atleast));
				break;
			}
			Log.e("tag", sb.toString());
			// Text values are passed trimmed, and act_tag keeps its trailing comma.
			Intent intent = new Intent(this, ActivityPublishActTwo.class);
			intent.putExtra("act_name", et_act_name.getText().toString()
					.trim());
			intent.putExtra("select_start_time",
					et_select_start_time.getText().toString().trim());
			intent.putExtra("select_end_time", et_select_end_time.getText()
					.toString().trim());
			intent.putExtra("select_apply_start_time",
					et_select_apply_start_time.getText().toString().trim());
			intent.putExtra("compere", et_compere.getText().toString().trim());
			intent.putExtra("act_people_limit", et_act_people_limit.getText()
					.toString().trim());
			intent.putExtra("act_price", et_act_price.getText().toString()
					.trim());
			intent.putExtra("act_contact_people", et_act_contact_people
					.getText().toString().trim());
			intent.putExtra("act_contact_phone", et_act_contact_phone
					.getText().toString().trim());
			intent.putExtra("act_location", et_act_location.getText()
					.toString().trim());
			intent.putExtra("act_brief", et_act_brief.getText().toString()
					.trim());
			intent.putExtra("img_upload", img_path);// 图片也传上
			intent.putExtra("act_tag", sb.toString());// 活动标签
			IntentUtils.startPreviewActivity(this,
					intent);
			// The next screen slides in from the right while this one slides out to the left.
			overridePendingTransition(R.anim.push_left_in_no_alph,
					R.anim.push_left_out_no_alpha);
			break;
		case R.id.txt_dialog_one:
			dialog.dismiss();
			// Request code 1 tells onActivityResult to read the camera thumbnail from the "data"
			// extra.
			Intent intentOne = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intentOne, 1);
			break;

		case R.id.txt_dialog_two:
			dialog.dismiss();
			// Request code 2 tells onActivityResult to decode the picked image through
			// Utils.getPickBitmap.
			Intent intentTwo = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentTwo, 2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		// Each date dialog stores its date and then opens its own time picker, so a time is always
		// picked after a date.
		if (dialog == startDatePickerDialog) {
			startYear = year;
			// Calendar months are 0-based, so adding 1 gives the month as written, such as 3 for
			// March.
			startMonth = month + 1;
			startDay = day;
			startTimePickerDialog.setVibrate(true);
			startTimePickerDialog.setCloseOnSingleTapMinute(false);
			startTimePickerDialog.show(getSupportFragmentManager(),
					TIMEPICKER_TAG);
		} else if (dialog == endDatePickerDialog) {
			endYear = year;
			endMonth = month + 1;
			endDay = day;
			endTimePickerDialog.setVibrate(true);
			endTimePickerDialog.setCloseOnSingleTapMinute(false);
			endTimePickerDialog.show(getSupportFragmentManager(),
					TIMEPICKER_TAG);
		} else if (dialog == applyDatePickerDialog) {
			applyYear = year;
			applyMonth = month + 1;
			applyDay = day;
			applyTimePickerDialog.setVibrate(true);
			applyTimePickerDialog.setCloseOnSingleTapMinute(false);
			applyTimePickerDialog.show(getSupportFragmentManager(),
					TIMEPICKER_TAG);
		}
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, TimePickerDialog dialog,
			int hourOfDay, int minute) {
		if (dialog == startTimePickerDialog) {
			startHour = hourOfDay;
			startMinute = minute;
			// Example: 2016, month 3, day 7 at 9:05 gives "2016-03-07\t09:05:00", with a tab
			// between date and time and seconds always 00.
			String str = startYear + "-" + String.format("%02d", startMonth)
					+ "-" + String.format("%02d", startDay) + "\t"
					+ String.format("%02d", startHour) + ":"
					+ String.format("%02d", startMinute) + ":"
					+ String.format("%02d", 0);
			startEditText.setText(str);
		} else if (dialog == endTimePickerDialog) {
			endHour = hourOfDay;
			endMinute = minute;
			String str = endYear + "-" + String.format("%02d", endMonth) + "-"
					+ String.format("%02d", endDay) + "\t"
					+ String.format("%02d", endHour) + ":"
					+ String.format("%02d", endMinute) + ":"
					+ String.format("%02d", 0);
			endEditText.setText(str);
		} else if (dialog == applyTimePickerDialog) {
			applyHour = hourOfDay;
			applyMinute = minute;
			String str = applyYear + "-" + String.format("%02d", applyMonth)
					+ "-" + String.format("%02d", applyDay) + "\t"
					+ String.format("%02d", applyHour) + ":"
					+ String.format("%02d", applyMinute) + ":"
					+ String.format("%02d", 0);
			applyEditText.setText(str);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled capture or pick changes nothing.
		if (resultCode == RESULT_OK) {
			Bitmap bmp = null;
			if (requestCode == 1) {
				bmp = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == 2) {
				bmp = Utils.getPickBitmap(this, data);
			}
			// A result without a picture is treated like a cancel.
			if (bmp == null)
				return;
			// The new bitmap is shown before the old one is recycled, so the view never holds a
			// recycled bitmap.
			img_add_pic.setImageBitmap(bmp);
			if (photo_upload != null) {
				photo_upload.recycle();// 清值上一个图片，否则切换多次大量图片占用内存
			}
			this.photo_upload = bmp;

			// Id 1 marks the upload in onResult; if it fails, img_path keeps the path of any
			// earlier successful upload.
			TaskHandle handle= getClient().arrangeUploadImg(photo_upload);
			handle.setId(1);
			handle.setReceiver(this);
			handle.pullTrigger();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the pixel memory of the last chosen picture.
		if (photo_upload != null) {
			photo_upload.recycle();
		}
		// Dismisses the picture dialog if it was ever created and is still showing.
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clears the static reference only if it still points to this instance, so a newer
		// instance that set it is left alone.
		if (ActivityPublishAct_instance == this) {
			ActivityPublishAct_instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		// The base class handles the result first, then the handle id picks the tag-list or upload
		// branch.
		super.onResult(handle, result);
		switch (handle.id()){
			case 0:
				if(result.code() == CHBRsp.CodeSuccess){
					try {
						// Labels the boxes by index from the returned list; boxes past its end keep
						// their text. On a parse failure only the stack trace is printed, and
						// tagList and the box texts keep their earlier values.
						tagList = result.parseActTag();
						for(int i=0;i<checkBoxArray.length && i<tagList.size();i++){
							checkBoxArray[i].setText(tagList.get(i).name);
						}
					}catch(HttpProcessException e){
						e.printStackTrace();
					}
				}else{
					// On failure the server message is shown and the boxes keep their layout text.
					toast(result.str());
				}
				break;
			case 1:
				if (result.code() == CHBRsp.CodeSuccess) {
					// The parsed path is what submit later passes as img_upload.
					img_path = result.parsePath();
				} else {
					// On failure the server message is shown and img_path is left as it was.
					toast(result.str());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// Failed tasks are handled by the base class only, so a failed tag or upload request
		// changes none of this screen's fields.
		super.onException(handle,throwable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			// The action-bar home button finishes with the slide-right animation and reports the
			// item as handled.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha,
						R.anim.push_right_out_no_alpha);
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean consumed;
		// The back key finishes with the same slide-right animation as the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			consumed = true;
		} else {
			// Keys other than back go to the default handling.
			consumed = super.onKeyDown(keyCode, keyEvent);
		}
		return consumed;
	}



}
