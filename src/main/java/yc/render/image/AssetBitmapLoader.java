/*
 * Decodes a bitmap from a file in the app's assets.
 */
package yc.render.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.framework.core.YiCaiGameActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取asset目录下的资源文件
 */
public final class AssetBitmapLoader {
	public static Bitmap loadAssetBitmap(String path) {
		// 采样率; 该选项并未传入decodeStream
		final int BITMAP_INSAMPLE_SIZE = 4;
		final BitmapFactory.Options BITMAP_OPTIONS = new BitmapFactory.Options();
		BITMAP_OPTIONS.inSampleSize = BITMAP_INSAMPLE_SIZE;
		Bitmap b = null;
		// The stream is closed by try-with-resources; the result stays null when opening fails
		// with an IOException or when the data cannot be decoded.
		try (InputStream in = YiCaiGameActivity.context.getAssets().open(path)) {
			b  = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
}
