package com.dravevik.slpaykeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapLoader {
	/**
	 * 载入资产中的指定位图文件返回
	 * @param context
	 * @param name 位图文件名（不包含路径）
	 * @return 解码后的位图
	 * @throws IOException 打开或解码位图流时的IO异常
	 */
	public static Bitmap loadAssetBitmap(Context context,String name) throws IOException{
		// Throws IOException if the asset is missing. decodeStream returns null if the data cannot
		// be decoded.
		InputStream in = context.getAssets().open(name);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
