package cn.ixsazo.zc.t4.android.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片（借用的最小副本（helper B 的类），只有创客认证页（ActivitySelectedMarkerType 及其 ActivityCreateMarker）调用的成员；合并时以 B 的为准）：缩略图、对应的本地路径，max 为已解码的张数
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> address = new ArrayList<String>();

	/**
	 * 按路径解码图片，边长缩到 1000 像素以内
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法解码图片 " + path);
		}
		return bitmap;
	}
}
