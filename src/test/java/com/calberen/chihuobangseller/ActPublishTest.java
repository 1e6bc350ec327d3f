/*
 * Robolectric tests of the two-step act publishing flow. Step one is filled through its fields,
 * date and time pickers, tag boxes and a camera or gallery picture. Its next button must report
 * the first missing item, or start step two with the values as intent extras. Step two adds the
 * flow text, publishes through the client and closes both steps. Tag labels and ids come from the
 * server's tag reply, and picture uploads finish in the background, so the tests poll by clicking
 * until the screen moves on.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.calberen.chihuobangseller.client.CHBRsp;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.meldavel.ui_library.dataAndTimePicker.TimePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import galvorix.magi.tasks.TaskHandle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class ActPublishTest extends ServerTestBase {
    /**
     * The step-one fields, in the order the form checks them; the missing-field test pairs each
     * one with its hint by index.
     */
    private static final int[] FIELDS = {R.id.edit_act_name, R.id.edit_select_start_time, R.id.edit_select_end_time,
            R.id.edit_select_apply_start_time, R.id.edit_compere, R.id.edit_act_people_limit, R.id.edit_act_price,
            R.id.edit_act_contact_people, R.id.edit_act_contact_phone, R.id.edit_act_location, R.id.edit_act_brief};
    /**
     * The nine tag boxes. With the test server's tag list, a box's index plus one is its tag id,
     * as the 1,3,5 and 2,9 results show.
     */
    private static final int[] BOXES = {R.id.checkbox_restaurant_interaction, R.id.checkbox_making_friends,
            R.id.checkbox_indoor_game, R.id.checkbox_outdoor_development, R.id.checkbox_swimming_fitness,
            R.id.checkbox_exhibition, R.id.checkbox_roadshow, R.id.checkbox_online_interactive, R.id.checkbox_ohters};

    private static ActivityPublishAct openForm() throws Throwable {
        login();
        ActivityPublishAct a = start(ActivityPublishAct.class);
        // The last box is labelled only after the tag reply has been applied, so waiting for its
        // label waits for the tags.
        waitUntil(() -> box(a, 8).getText().toString().equals("其他"));
        return a;
    }

    private static CheckBox box(Activity a, int i) {
        return (CheckBox) a.findViewById(BOXES[i]);
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the field opens the date dialog, and confirming that opens the time dialog. The
     * main looper is run after each step so that each dialog fragment is added before it is looked
     * up by its tag.
     */
    private static void pick(ActivityPublishAct a, int fieldId, int year, int month, int day, int hour, int minute) {
        a.findViewById(fieldId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) a.getSupportFragmentManager().findFragmentByTag("datepicker");
        // Months count from zero: month 2, day 5 at 9:07 comes out as 03-05 09:07:00 in the extras
        // checked below.
        date.onDayOfMonthSelected(year, month, day);
        date.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) a.getSupportFragmentManager().findFragmentByTag("timepicker");
        ((RadialPickerLayout) time.getDialog().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        time.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a photo through the picture dialog; the camera hands back a thumbnail, which the screen uploads. */
    private static void photo(ActivityPublishAct a) {
        a.findViewById(R.id.img_add_pic).performClick();
        // The first dialog row picks the camera, and the result hands back an 8 by 8 bitmap under
        // the "data" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_one).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Taps the next button until the upload is in and it opens step two. */
    private static Intent nextAfterUpload(ActivityPublishAct a) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda pass the started intent out to the caller.
        waitUntil(() -> {
            a.findViewById(R.id.btn_act_information_ok).performClick();
            return (next[0] = nextStarted()) != null;
        });
        return next[0];
    }

    @Test
    public void stepOnePicksDatesTagsAndPhotoThenOpensStepTwo() throws Throwable {
        ActivityPublishAct a = openForm();
        assertEquals("餐厅互动", box(a, 0).getText().toString());
        pick(a, R.id.edit_select_start_time, 2016, 2, 5, 9, 7);
        pick(a, R.id.edit_select_end_time, 2016, 2, 6, 18, 30);
        pick(a, R.id.edit_select_apply_start_time, 2016, 1, 28, 8, 0);
        // Fields from index 4 on get padded values such as " v6 ". The price extra comes back as
        // "v6", so values are trimmed before they are passed on.
        for (int i = 4; i < FIELDS.length; i++) {
            ((EditText) a.findViewById(FIELDS[i])).setText(" v" + i + " ");
        }
        ((EditText) a.findViewById(R.id.edit_act_name)).setText("春季品鉴会");
        ((EditText) a.findViewById(R.id.edit_act_people_limit)).setText("30");
        box(a, 0).performClick();
        box(a, 2).performClick();
        box(a, 4).performClick();
        // With three boxes ticked, an unticked box stops being clickable, which limits a choice to
        // three tags.
        assertFalse(box(a, 1).isClickable());
        photo(a);
        Intent next = nextAfterUpload(a);
        assertEquals(ActivityPublishActTwo.class.getName(), next.getComponent().getClassName());
        // Boxes 0, 2 and 4 give "1,3,5," with a trailing comma, and upload/1.jpg is the path the
        // server returned for the upload.
        assertEquals("春季品鉴会|2016-03-05\t09:07:00|2016-03-06\t18:30:00|2016-02-28\t08:00:00|30|v6|upload/1.jpg|1,3,5,",
                String.join("|", next.getStringExtra("act_name"), next.getStringExtra("select_start_time"),
                        next.getStringExtra("select_end_time"), next.getStringExtra("select_apply_start_time"),
                        next.getStringExtra("act_people_limit"), next.getStringExtra("act_price"),
                        next.getStringExtra("img_upload"), next.getStringExtra("act_tag")));
    }

    @Test
    public void stepTwoNeedsFlowThenPublishesClosesBothAndActIsPending() throws Throwable {
        login();
        // Step one is started only so that step two can close it; afterwards its static instance
        // must be null.
        ActivityPublishAct one = start(ActivityPublishAct.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPublishActTwo.class)
                .putExtra("act_name", "春季品鉴会").putExtra("act_tag", "2,").putExtra("act_people_limit", "30")
                .putExtra("select_start_time", "2016-03-05\t09:07:00").putExtra("act_price", "88")
                .putExtra("img_upload", "upload/1.jpg");
        ActivityPublishActTwo two = start(ActivityPublishActTwo.class, intent);
        // Publishing without the flow text shows a hint and keeps step two open.
        two.findViewById(R.id.btn_publish_act).performClick();
        assertEquals(two.getString(R.string.act_flow_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(two.isFinishing());
        ((EditText) two.findViewById(R.id.edit_act_flow)).setText("签到、品鉴");
        two.findViewById(R.id.btn_publish_act).performClick();
        waitUntil(two::isFinishing);
        assertTrue(one.isFinishing());
        assertNull(ActivityPublishAct.ActivityPublishAct_instance);
        assertEquals(two.getString(R.string.publish_act_success), ShadowToast.getTextOfLatestToast());
        // The new act is first of the two in the list. Its price comes from the extra behind "RMB:
        // " and its time from the start-time extra.
        View row = ActManageTest.firstRow(start(ActivityActManage.class), 2);
        assertEquals("春季品鉴会|审核中|RMB: 88|2016-03-05\t09:07:00", ActManageTest.text(row, R.id.txt_act_name) + "|"
                + ActManageTest.text(row, R.id.txt_act_status) + "|" + ActManageTest.text(row, R.id.txt_act_price)
                + "|" + ActManageTest.text(row, R.id.txt_act_time_data));
    }

    @Test
    public void formReportsFirstMissingFieldInOrderAndBuildsTagsInBoxOrder() throws Throwable {
        ActivityPublishAct a = openForm();
        View ok = a.findViewById(R.id.btn_act_information_ok);
        int[] hints = {R.string.hint_key_act_name, R.string.act_select_start_time, R.string.act_select_end_time,
                R.string.act_select_apply_start_time, R.string.compere, R.string.act_people_limit, R.string.act_price,
                R.string.act_contact_people, R.string.act_contact_phone, R.string.act_location, R.string.act_brief};
        ((EditText) a.findViewById(FIELDS[0])).setText("  ");
        // The name is set to spaces first, which still counts as missing. Each click must name the
        // first empty field, and filling that field with "1" moves the next click on to the
        // following one.
        for (int i = 0; i < FIELDS.length; i++) {
            ok.performClick();
            assertEquals(a.getString(hints[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(FIELDS[i])).setText("1");
        }
        // With every field filled, the picture is the next thing reported missing.
        ok.performClick();
        assertEquals(a.getString(R.string.act_upload_pic), ShadowToast.getTextOfLatestToast());
        photo(a);
        String noTag = a.getString(R.string.select_one_tag_atleast);
        // The tag check is reached only once the upload is in, so the clicks repeat until its
        // toast appears.
        waitUntil(() -> {
            ok.performClick();
            return noTag.equals(ShadowToast.getTextOfLatestToast());
        });
        // Ticking boxes 8, 1 and 5 fills all three slots and locks box 0; unticking 5 frees it
        // again. The ids come out as "2,9," in box order, even though box 8 was ticked first.
        box(a, 8).performClick();
        box(a, 1).performClick();
        box(a, 5).performClick();
        assertFalse(box(a, 0).isClickable());
        box(a, 5).performClick();
        assertTrue(box(a, 0).isClickable());
        assertEquals("2,9,", nextAfterUpload(a).getStringExtra("act_tag"));
    }

    // A tag reply shorter than the boxes names what it holds; a box without a tag adds no id.
    @Test
    public void shortTagReplyLeavesBoxesWithoutTagOut() throws Throwable {
        ActivityPublishAct a = openForm();
        // The handle is given id 0 and passed straight to onResult with a reply holding a single
        // tag, id 7, which the screen handles as its tag reply.
        TaskHandle tags = client().arrangeGetOnlineActTag();
        tags.setId(0);
        a.onResult(tags, new CHBRsp(1, "", new JSONArray().put(new JSONObject().put("id", 7).put("name", "品鉴")
                .put("icon", "").put("is_del", 0))));
        // Box 0 takes the new name, while box 1 keeps the label it had from the earlier reply.
        assertEquals("品鉴|交友", box(a, 0).getText() + "|" + box(a, 1).getText());
        for (int id : FIELDS) {
            ((EditText) a.findViewById(id)).setText("1");
        }
        // Box 2 has no tag in the short reply, so ticking it adds nothing and only "7," is sent.
        box(a, 0).performClick();
        box(a, 2).performClick();
        photo(a);
        assertEquals("7,", nextAfterUpload(a).getStringExtra("act_tag"));
    }

    // A gallery picture is shown with its file closed again; a later pick that gives no picture keeps it.
    @Test
    public void galleryPictureShownFileClosedAndKeptWhenNextPickFails() throws Throwable {
        ActivityPublishAct a = openForm();
        // An 8 by 8 PNG in a temp file is what the gallery pick resolves to.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] path = {file.getPath()};
        // The fake cursor answers every column with path[0], so the screen resolves the picked Uri
        // to whatever path the test sets.
        shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return 0;
            }

            public String getString(int column) {
                return path[0];
            }

            public void close() {
            }
        });
        ImageView shown = (ImageView) a.findViewById(R.id.img_add_pic);
        Bitmap first = null;
        // Two gallery picks through the second dialog row. The first shows the file; the path is
        // then switched to a missing file, so the second pick gives no picture.
        for (int pick = 0; pick < 2; pick++) {
            shown.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_two).performClick();
            shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // Only the bitmap from the first pick is kept.
            first = first == null ? ((BitmapDrawable) shown.getDrawable()).getBitmap() : first;
            path[0] = file.getPath() + ".gone";
        }
        assertEquals(8, first.getWidth());
        // The failed pick must leave the first bitmap shown and not recycled.
        assertSame(first, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertFalse(first.isRecycled());
        // Every open descriptor of this process is listed under /proc/self/fd, and none may still
        // link to the picture file. An entry that closes while it is being read throws, and that
        // entry is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(file.getCanonicalPath(), Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closedMeanwhile) {
            }
        }
    }
}
