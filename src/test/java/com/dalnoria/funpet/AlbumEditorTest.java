package com.dalnoria.funpet;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnoria.funpet.homepage.activity.EditCompleteActivity;
import com.dalnoria.funpet.homepage.activity.ImageEditAcivity;
import com.dalnoria.funpet.homepage.activity.ShareImageActivity;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.utils.EventBusNotice;
import com.facebook.drawee.view.SimpleDraweeView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import server.FunpetServer;

public class AlbumEditorTest extends AppTest {
    private static final File PNG = new File("stubs/server/img/popup.png");

    private Activity open(Intent i) {
        phone.app.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.pump(800);
        return phone.top();
    }

    private Intent editor() throws Exception {
        File f = new File(phone.app.getFilesDir(), "pic.png");
        Files.copy(PNG.toPath(), f.toPath());
        return new Intent(phone.app, ImageEditAcivity.class).putExtra("PATH", f.getPath()).putExtra("STICK_URL", new ArrayList<>());
    }

    private Intent with(Class<?> c, String fileName) {
        return new Intent(phone.app, c).putExtra("IMAGE_BEAN", row(fileName, false));
    }

    private ImageBean row(String fileName, boolean insert) {
        ImageBean b = new ImageBean();
        b.setFileName(fileName);
        if (insert) BaseApplication.imageDao.insert(b);
        return b;
    }

    private void click(String id) {
        phone.view(id).performClick();
        phone.pump(300);
    }

    private void enter(String text) {
        phone.type("et_input", text);
        click("tv_ok");
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private TextView sticker(int k) {
        return (TextView) ((ViewGroup) phone.view("fl_sticker")).getChildAt(k);
    }

    private void item(String list, int k) {
        ((RecyclerView) phone.view(list)).getChildAt(k).performClick();
        phone.pump(300);
    }

    private int albumSize() {
        return ((RecyclerView) phone.view("rv_album")).getAdapter().getItemCount();
    }

    private boolean shows(String id) {
        SimpleDraweeView v = (SimpleDraweeView) phone.view(id);
        for (int k = 0; k < 30 && !v.getHierarchy().hasImage(); k++) phone.pump(100);
        return v.getHierarchy().hasImage();
    }

    private String s(int res) {
        return phone.app.getString(res);
    }

    // The flow: album add -> pick -> type -> save -> album shows it -> share -> delete.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved pixels and Fresco's decoded images need real graphics
    public void albumAddEditSaveOpenDelete() throws Exception {
        FunpetServer.data.remove("activity");
        open(new Intent(phone.app, MainActivity.class));
        click("ll_content");
        assertEquals(0, albumSize());
        click("add_photo");
        phone.pick(PNG);
        Activity ed = phone.top();
        assertTrue(ed instanceof ImageEditAcivity);
        String copy = ed.getIntent().getStringExtra("PATH");
        assertTrue(copy.startsWith(phone.app.getFilesDir().getPath()) && new File(copy).length() == PNG.length());
        assertTrue(((List<?>) ed.getIntent().getSerializableExtra("STICK_URL")).isEmpty());
        enter("你好");
        click("tv_right");
        assertTrue(ed.isFinishing());
        assertTrue(phone.top() instanceof EditCompleteActivity);
        assertEquals(s(R.string.save_image_complete), ShadowToast.getTextOfLatestToast());
        String saved = ((ImageBean) phone.top().getIntent().getSerializableExtra("IMAGE_BEAN")).getFileName();
        assertEquals(saved, BaseApplication.imageDao.loadAll().get(0).getFileName());
        Bitmap out = BitmapFactory.decodeFile(saved);
        int white = 0; // the picture is all pink; the sticker's text is white
        for (int x = 0; x < out.getWidth(); x++)
            for (int y = 0; y < out.getHeight(); y++) if (Color.green(out.getPixel(x, y)) > 200) white++;
        assertTrue(white > 50);
        assertTrue(shows("sd_img"));
        phone.back();
        assertEquals(1, albumSize());
        assertTrue(shows("sd_album_image"));
        click("fl_album_item");
        assertEquals(saved, ((ImageBean) phone.top().getIntent().getSerializableExtra("IMAGE_BEAN")).getFileName());
        assertTrue(shows("sd_img"));
        click("tv_delete");
        click("tv_ok");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(0, albumSize());
    }

    @Test
    public void shareEditsAndDeletesOnlyRowsWithItsFileName() {
        row("/a.jpg", true);
        row("/a.jpg", true);
        row("/b.jpg", true);
        Activity share = open(with(ShareImageActivity.class, "/a.jpg"));
        click("tv_edit");
        assertEquals("/a.jpg", phone.top().getIntent().getStringExtra("PATH"));
        phone.top().finish();
        phone.pump(300);
        click("tv_delete");
        assertEquals(3, BaseApplication.imageDao.count());
        click("tv_ok");
        List<ImageBean> left = BaseApplication.imageDao.loadAll();
        assertEquals(1, left.size());
        assertEquals("/b.jpg", left.get(0).getFileName());
        assertEquals(s(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void editorInputSelectionStrokeAndShadow() throws Exception {
        open(editor());
        assertEquals("", text("et_input")); // the input opens by itself
        enter("  ");
        assertEquals(0, ((ViewGroup) phone.view("fl_sticker")).getChildCount());
        click("text_style"); // the colour panel shows first: the first tap brings the style panel
        assertTrue(phone.describe().contains(s(R.string.editor_text_style)));
        click("text_input");
        enter("a");
        click("text_input");
        assertEquals("a", text("et_input")); // prefilled with the selected sticker
        enter("b");
        TextView a = sticker(0), b = sticker(1);
        assertEquals("b", b.getText().toString());
        click("stroke");
        click("shadowlayer");
        assertEquals(Paint.Style.FILL_AND_STROKE, b.getPaint().getStyle());
        assertTrue(b.getShadowRadius() > 0);
        assertEquals(Paint.Style.FILL, a.getPaint().getStyle());
        click("stroke");
        click("shadowlayer");
        assertEquals(Paint.Style.FILL, b.getPaint().getStyle());
        assertEquals(0f, b.getShadowRadius(), 0);
        a.performClick();
        click("text_input");
        assertEquals("a", text("et_input"));
    }

    @Test
    public void activeSwatchTogglesBackToDefault() throws Exception {
        open(editor());
        enter("a");
        TextView a = sticker(0);
        assertEquals(Color.WHITE, a.getCurrentTextColor());
        item("recyclerview_color", 1);
        assertEquals(Color.BLACK, a.getCurrentTextColor());
        item("recyclerview_color", 1);
        assertEquals(Color.parseColor("#333333"), a.getCurrentTextColor());
        item("recyclerview", 1); // background colours
        assertEquals(View.INVISIBLE, phone.view("text_layout").getVisibility());
        item("recyclerview_color", 2);
        assertEquals(Color.parseColor("#FF597D"), ((GradientDrawable) a.getBackground()).getColor().getDefaultColor());
        item("recyclerview_color", 2);
        assertEquals(0, ((GradientDrawable) a.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#333333"), a.getCurrentTextColor());
    }

    @Test
    public void editorBackAsksBeforeLeaving() throws Exception {
        Activity ed = open(editor());
        click("tv_cancel");
        phone.back();
        assertEquals(s(R.string.attention), text("tv_title"));
        assertEquals(s(R.string.cancel_edit_note), text("tv_content"));
        click("tv_cancel");
        assertFalse(ed.isFinishing());
        click("iv_back");
        click("tv_ok");
        assertTrue(ed.isFinishing());
    }

    @Test
    public void completeClosesOnBackAndOnShareAction() {
        Activity c = open(with(EditCompleteActivity.class, "/a.jpg"));
        assertEquals(s(R.string.save_success), text("tv_title"));
        click("iv_back");
        assertTrue(c.isFinishing());
        c = open(with(EditCompleteActivity.class, "/a.jpg"));
        EventBus.getDefault().post(new EventBusNotice.DoShareToCommunityAction(""));
        assertTrue(c.isFinishing());
    }
}
