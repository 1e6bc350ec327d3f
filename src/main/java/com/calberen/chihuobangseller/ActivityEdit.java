/*
 * Edits one shop field, picked by the request code in the starting intent, and saves it to the
 * server. onCreate takes the title, starting text and code from the extras, and initDifferentEdit
 * sets length limit, input type or layout for that code. The complete action sends a shop-info
 * update in which only the field for that code is filled; all other arguments are null. When the
 * reply succeeds, the entered text goes back to the caller under KEY_RETURN_MODIFICATION and the
 * screen closes.
 */
package com.calberen.chihuobangseller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calberen.chihuobangseller.base.BaseActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

public class ActivityEdit extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller reads the saved text from the result intent.
     */
    public static final String KEY_RETURN_MODIFICATION = "key_data";
    private int requestCode;
    private ImageView img_delete;
    private EditText editText;
    /**
     * The most characters mTextWatcher lets stand; only meaningful when the watcher is attached.
     */
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        String title = getIntent().getStringExtra("key_title");
        String content = getIntent().getStringExtra("key_modification");
        // The default 0 matches no case, so there is no watcher and the complete action sends
        // every field as null.
        requestCode = getIntent().getIntExtra("key_requestCode", 0);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_edit);
        editText.setHint(title);
        // The starting text is set before initDifferentEdit adds the watcher, so it is not
        // length-checked and does not change the clear icon.
        editText.setText(content);

        initDifferentEdit();

    }

    //根据页面跳转请求码对EditText做出不同的设置
    private void initDifferentEdit() {
        // Cases 2 to 5 attach the length watcher with their own limit. Case 6 has no watcher, so
        // maxLength stays 0 and the clear icon is never toggled by typing.
        switch (requestCode) {
            case 2://店铺地址
                editText.addTextChangedListener(mTextWatcher);
                maxLength = 20;
                break;
            case 3://订单电话
                maxLength = 16;
                editText.addTextChangedListener(mTextWatcher);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4://联系人名称
                editText.addTextChangedListener(mTextWatcher);
                maxLength = 10;
                break;
            case 5://联系人电话
                maxLength = 16;
                editText.addTextChangedListener(mTextWatcher);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 6://店铺说明
                editText.setLines(5);
                editText.setGravity(Gravity.TOP);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Setting empty text also fires the watcher when one is attached; the explicit hide covers
        // codes with no watcher.
        editText.setText("");
        img_delete.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        if (result.code() == CHBRsp.CodeSuccess) {
            Intent intent = new Intent();
            // The text is read when the reply arrives, so it is whatever the field holds at that
            // time.
            intent.putExtra(KEY_RETURN_MODIFICATION, editText.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
        } else toast(result.str());
    }

    @Override
    public void onException(TaskHandle handle, Throwable e) {
        super.onException(handle, e);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comple_right, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                break;
            }
            case R.id.action_complete: {
                // Each variable stays null unless the request code picks it, so one call updates
                // only the edited field.
                String contactTel = null;
                String contactName = null;
                String info = null;
                String orderTel = null;
                String addr = null;
                switch (requestCode) {
                    case 2:
                        addr = editText.getText().toString();
                        break;
                    case 3:
                        orderTel = editText.getText().toString();
                        break;
                    case 4:
                        contactName = editText.getText().toString();
                        break;
                    case 5:
                        contactTel = editText.getText().toString();
                        break;
                    case 6:
                        info = editText.getText().toString();
                        break;
                }
                // addr, contactName, contactTel, orderTel and info fill the fifth and the last
                // four places; the other places are always null.
                TaskHandle handle = this.getClient().arrangeSetShopInfo(null, null, null, null, addr, null, null, contactName, contactTel, orderTel, info);
                handle.setReceiver(this);
                handle.pullTrigger();
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
    }


    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the text from onTextChanged so afterTextChanged can check its length.
        private CharSequence text;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // When over the limit, the character before the cursor is removed, which is the one
            // just typed when typing one at a time, and the cursor is put back; setText re-enters
            // this watcher with the shorter text.
            if (text.length() > maxLength) {
                toast("字数超过限制");
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
            // The clear icon shows only while there is text to clear.
            if (text.length() == 0) {
                img_delete.setVisibility(View.INVISIBLE);
            } else {
                img_delete.setVisibility(View.VISIBLE);
            }
        }
    };
}
