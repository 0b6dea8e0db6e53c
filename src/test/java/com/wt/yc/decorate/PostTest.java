/*
 * Drives the record screen end to end under Robolectric against the stub server that the Backend
 * rule runs for each test. Each test signs in and opens SendRecordActivity with a "code" extra: 1
 * posts a project comment and 2 posts a check-in record. It then fills in the text, adds pictures
 * through the real gallery pick or by calling takeSuccess directly, and presses send. Results are
 * checked on screen and by posting to the server's list endpoints. Uploads and list loads finish
 * asynchronously, so each step that depends on one waits with Backend.waitFor instead of idling
 * once.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.DetailsTest.app;
import static com.wt.yc.decorate.DetailsTest.png;
import static com.wt.yc.decorate.DetailsTest.row;
import static com.wt.yc.decorate.LoginTest.text;
import static com.wt.yc.decorate.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.wt.yc.decorate.activity.CheckInActivity;
import com.wt.yc.decorate.activity.DetailsActivity;
import com.wt.yc.decorate.activity.SendRecordActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting a comment (code 1) or a check-in record (code 2) with templates and pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PostTest {
    @Rule public Backend backend = new Backend();

    /** Picks a picture as TakePhoto hands it over, then waits for its upload. */
    static void addPicture(SendRecordActivity s, String name) throws Exception {
        // Counting first lets the wait match exactly one more uploaded id, so two calls in a row
        // wait for 1 and then 2 ids.
        int before = s.getPicIdList().size();
        // takeSuccess is the TakePhoto success callback; calling it skips the picker and starts
        // the upload from the given file.
        s.takeSuccess(TResult.of(new TImage(png(name))));
        Backend.waitFor(() -> s.getPicIdList().size() == before + 1);
    }

    /** The record screen as DetailsActivity opens it for project 1. */
    SendRecordActivity commentScreen() throws Exception {
        // Sign-in has to come first, because setup() below runs the activity's create, start and
        // resume at once.
        backend.signIn(app(), "13800000001", "123456");
        return Robolectric.buildActivity(SendRecordActivity.class,
                new Intent(app(), SendRecordActivity.class).putExtra("name", 1).putExtra("code", 1)).setup().get();
    }

    /** Picture paths the server stored for project 1's newest comment. */
    JsonArray newestCommentPics() throws Exception {
        // The tests rely on index 0 being the comment just sent; imgarr holds the server-side
        // paths of its pictures.
        return backend.post("/App/Project/comment_list", "{\"project_id\":1}", "t").getAsJsonArray("result")
                .get(0).getAsJsonObject().getAsJsonArray("imgarr");
    }

    @Test
    public void commentWithTemplateAndPickedPictureShowsInProjectComments() throws Exception {
        // Starting from the details screen checks that its comment button passes the extras the
        // record screen needs.
        ActivityController<DetailsActivity> details = DetailsTest.open(backend, 1);
        details.get().findViewById(R.id.bt_comment).performClick();
        SendRecordActivity s = Robolectric.buildActivity(SendRecordActivity.class,
                shadowOf(details.get()).getNextStartedActivity()).setup().get();

        s.findViewById(R.id.choose_linear).performClick();
        // The template dialog is waited for, not assumed, because it shows only after the click's
        // work has run.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        View templates = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        row(templates.findViewById(R.id.recycle_view_parent), 1).performClick(); // 完工
        assertEquals("本工序已完工，请相关人员验收。", text(s, R.id.et_content));
        // The counter reads length/200, and the chosen template is 15 characters long, giving
        // 15/200.
        assertEquals("15/200", text(s, R.id.tv_num_count));

        // With storage read granted, the pick path goes on without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView pics = s.findViewById(R.id.pic_recycler_view);
        // While no picture is held, the list has only the add tile, so its count goes from 1 to 2
        // after one upload (checked below).
        row(pics, 0).performClick(); // the add tile
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_photo).performClick();
        Intent pick = shadowOf(s).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 1600x1200 image is big enough to be compressed, so the last assertion can measure the
        // result.
        File site = new File(app().getCacheDir(), "site.png"); // a camera-sized picture
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", site);
        // Returning the file Uri as the gallery would send it starts TakePhoto's result handling
        // and then the upload.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(site)));
        toast("上传成功");
        assertEquals(2, pics.getAdapter().getItemCount());

        s.findViewById(R.id.bt_send).performClick();
        // The screen finishes itself only after the server has accepted the comment.
        Backend.waitFor(s::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the details screen load its comments again; the wait below
        // covers that load.
        details.pause().resume();
        DetailsActivity d = details.get();
        Backend.waitFor(() -> "本工序已完工，请相关人员验收。".equals(d.getCommentAdapter().getList().get(0).getContent()));
        // Row 0 of the details list is the new comment, and its nested grid shows its single
        // picture.
        RecyclerView grid = row(d.findViewById(R.id.detail_recycler_view), 0).findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The first upload on a fresh server is stored as /Uploads/1.jpg, the file that the pixel
        // check below downloads.
        assertEquals("/Uploads/1.jpg", newestCommentPics().get(0).getAsString());
        // What was uploaded is the compressed picture, 800 px on its longer side.
        assertEquals(800, ImageIO.read(new URL("http://127.0.0.1:" + backend.server.port() + "/Uploads/1.jpg")).getWidth());
    }

    @Test
    public void sendNeedsTextThenAnUploadedPicture() throws Exception {
        SendRecordActivity s = commentScreen();
        // With empty text, the text check refuses first.
        s.findViewById(R.id.bt_send).performClick();
        assertEquals("请写点什么吧", ShadowToast.getTextOfLatestToast());
        ((TextView) s.findViewById(R.id.et_content)).setText("现场已清理");
        // Now the text passes, but no picture id has arrived yet, so the picture check refuses.
        s.findViewById(R.id.bt_send).performClick();
        assertEquals("请等待图片上传", ShadowToast.getTextOfLatestToast());
        // The seed holds one comment for project 1, so a size of 1 shows that neither refused send
        // reached the server.
        assertEquals(1, backend.post("/App/Project/comment_list", "{\"project_id\":1}", "t").getAsJsonArray("result").size());
    }

    @Test
    public void aDeletedPictureIsLeftOutOfThePost() throws Exception {
        SendRecordActivity s = commentScreen();
        addPicture(s, "first.png");
        addPicture(s, "second.png");
        RecyclerView pics = s.findViewById(R.id.pic_recycler_view);
        // Pictures sit before the add tile in upload order, so index 1 is the second pick; its
        // path is kept to see which one survives.
        String second = s.getList().get(1).getStr();
        // A long click shows the delete icons; row 2, the add tile, must not get one.
        row(pics, 0).performLongClick();
        View delete = row(pics, 0).findViewById(R.id.image_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, row(pics, 2).findViewById(R.id.image_delete).getVisibility());
        delete.performClick();
        // Deleting the first picture leaves one picture plus the add tile, so 2 rows.
        assertEquals(2, pics.getAdapter().getItemCount());
        assertEquals(second, s.getList().get(0).getStr()); // the kept picture
        row(pics, 0).performClick();
        // Clicking the picture that remains opens a viewer whose "list" extra holds only 2.jpg, so
        // the deleted upload's path was dropped as well.
        assertEquals(Arrays.asList("/Uploads/2.jpg"), shadowOf(s).getNextStartedActivity().getStringArrayListExtra("list"));

        ((TextView) s.findViewById(R.id.et_content)).setText("只留第二张");
        s.findViewById(R.id.bt_send).performClick();
        Backend.waitFor(s::isFinishing);
        // The server stored exactly the kept picture, so the deleted id never went into the post.
        JsonArray stored = newestCommentPics();
        assertEquals(1, stored.size());
        assertEquals("/Uploads/2.jpg", stored.get(0).getAsString());
    }

    @Test
    public void checkInRecordWithPictureShowsInMyCheckInLog() throws Exception {
        backend.signIn(app(), "13800000001", "123456");
        // user_sign creates a check-in for uid 1 on project 2 directly, giving the log the one row
        // waited for below.
        backend.post("/App/Public/user_sign", "{\"uid\":1,\"project_id\":\"2\"}", "t");
        ActivityController<CheckInActivity> log = Robolectric.buildActivity(CheckInActivity.class,
                new Intent(app(), CheckInActivity.class).putExtra("code", 1)).setup();
        RecyclerView rows = log.get().findViewById(R.id.fa_recycler_view);
        // The adapter is null until the first response, so both conditions are checked.
        Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.button_send).performClick();
        Intent record = shadowOf(log.get()).getNextStartedActivity();
        // The row's send button opens the record screen in check-in mode, code 2.
        assertEquals(2, record.getIntExtra("code", 0));

        SendRecordActivity s = Robolectric.buildActivity(SendRecordActivity.class, record).setup().get();
        ((TextView) s.findViewById(R.id.et_content)).setText("拆除完成，垃圾已清运");
        addPicture(s, "sign.png");
        s.findViewById(R.id.bt_send).performClick();
        Backend.waitFor(s::isFinishing);
        // Check-in mode reports success with its own toast, different from comment mode's.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming reloads the log, which should still hold one row, now with the
        // record's text.
        log.pause().resume();
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 1
                && "拆除完成，垃圾已清运".equals(((TextView) row(rows, 0).findViewById(R.id.tv_sign_content)).getText().toString()));
        // The row's nested picture list shows the one uploaded picture.
        assertEquals(1, ((RecyclerView) row(rows, 0).findViewById(R.id.sign_recycler_view1)).getAdapter().getItemCount());
        // Once a record is attached, the row hides its send button.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.button_send).getVisibility());
    }
}
