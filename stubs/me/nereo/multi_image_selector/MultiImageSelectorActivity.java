// Stand-in for the multi_image_selector library's picker screen (me.nereo.multi_image_selector, the build this app uses; not served).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.bean.Image;

/**
 * 从相册选图：列出手机上的图片，单选或多选（最多 max_select_count 张），点“完成”返回。
 * 返回 select_result（路径列表）与 select_service_result（Image 列表），并原样带回 service_head_pic。
 */
public class MultiImageSelectorActivity extends Activity {
    /** 最多选几张 */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** 选择模式：MODE_SINGLE 或 MODE_MULTI */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /** 选中图片的路径（ArrayList&lt;String&gt;） */
    public static final String EXTRA_RESULT = "select_result";
    /** 选中的图片（ArrayList&lt;Image&gt;） */
    public static final String EXTRA_SERVICE_RESULT = "select_service_result";
    /** 选的是否为服务封面图，原样带回 */
    public static final String EXTRA_SERVICE_HEAD_PIC = "service_head_pic";

    private final ArrayList<Image> images = new ArrayList<Image>();
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        int mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

        // A plain list of file names with a done button stands in for the library's thumbnail grid
        // and camera entry.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        listView = new ListView(this);
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadImages();
        ArrayList<String> names = new ArrayList<String>();
        for (Image image : images) {
            names.add(image.name);
        }
        listView.setChoiceMode(mode == MODE_SINGLE ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, mode == MODE_SINGLE
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * 手机上的图片，最新的在前；原图宽高从文件读出
     */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                images.add(new Image(path, cursor.getString(1), cursor.getLong(2), options.outWidth, options.outHeight));
            }
        } finally {
            cursor.close();
        }
    }

    private void finishWithResult() {
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Image> selected = new ArrayList<Image>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // The limit is applied only on finishing, so checked items beyond maxCount are silently
        // dropped and the earliest in list order are kept. The library instead refuses further
        // picks once the limit is reached.
        for (int i = 0; i < images.size() && selected.size() < maxCount; i++) {
            if (checked != null && checked.get(i)) {
                selected.add(images.get(i));
                paths.add(images.get(i).path);
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        data.putExtra(EXTRA_SERVICE_RESULT, selected);
        data.putExtra(EXTRA_SERVICE_HEAD_PIC, getIntent().getBooleanExtra(EXTRA_SERVICE_HEAD_PIC, false));
        setResult(RESULT_OK, data);
        finish();
    }
}
