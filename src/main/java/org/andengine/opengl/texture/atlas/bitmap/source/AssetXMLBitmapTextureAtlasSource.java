/*
 * Loads a sprite image from the assets together with binary animation tables that describe it.
 * create() first reads a .dat action file, which names a frame file and a chunk file, and parses
 * each file into int[][] tables held in static fields. It then reads only the PNG's bounds to size
 * the new source. The returned instance keeps its own asset manager and image path, so
 * onLoadBitmap and deepCopy do not depend on the static tables, while the static getters return
 * whatever tables the latest create() calls left behind. Every table file is read through
 * DatReader as little-endian 16-bit integers.
 */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;
import org.andengine.util.StreamUtils;
import org.andengine.util.debug.Debug;

public class AssetXMLBitmapTextureAtlasSource extends BaseTextureAtlasSource implements
		IBitmapTextureAtlasSource {
	/**
	 * The state below is static. Each create() call replaces the tables seen by every getter.
	 */
	private static AssetManager mAssetManager;
	/**
	 * Full image path, built as path + name + ".png"; create() uses this same string both to
	 * measure the image and to build the returned instance.
	 */
	private static String mAssetPath;
	
	private static int[][] m_ashActionArray;    // 动作数组
	private static int[][] m_ashFrameArray;     // 帧数组
	private static int[][] m_ashChunkArray;    // 贴图信息数组
	
	/**
	 * Names read from the data files; m_sFrameName and m_sChunkName are relative to the animation
	 * path given to create(), and m_sImageName comes from the chunk file.
	 */
	private static String  m_sImageName=null;
	private static String  m_sFrameName=null;
	private static String  m_sChunkName=null;

	/**
	 * Per-instance copies of the asset manager and image path, so a later create() that overwrites
	 * the static fields does not change which image this source loads.
	 */
	private final AssetManager mSourceAssetManager;
	private final String mSourceAssetPath;

	
	public static AssetXMLBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath, final String pAssetName) {
		// The texture position defaults to (0, 0).
		return create(pAssetManager, pAssetPath, pAssetName, 0, 0);
	}
	
	public static AssetXMLBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath, final String pAssetName, final int pTextureX, final int pTextureY) {
		// The static asset manager must be set before loadArray, because readFile opens the data
		// files through this static field rather than through a parameter.
		AssetXMLBitmapTextureAtlasSource.mAssetManager = pAssetManager;
		AssetXMLBitmapTextureAtlasSource.mAssetPath = pAssetPath+pAssetName+".png";

		loadArray(pAssetPath, pAssetName);
		
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
		// allocating pixels, so the image is only measured here and is decoded in onLoadBitmap.
		decodeOptions.inJustDecodeBounds = true;

		InputStream in = null;
		try {
			in = pAssetManager.open(AssetXMLBitmapTextureAtlasSource.mAssetPath);
			BitmapFactory.decodeStream(in, null, decodeOptions);
		} catch (final IOException e) {
			// On failure the error is logged and a source is still returned; the size fields keep
			// whatever values the options object started with.
			Debug.e("Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
		} finally {
			StreamUtils.close(in);
		}

		return new AssetXMLBitmapTextureAtlasSource(pAssetManager, AssetXMLBitmapTextureAtlasSource.mAssetPath, pTextureX, pTextureY, decodeOptions.outWidth, decodeOptions.outHeight);
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	AssetXMLBitmapTextureAtlasSource(final AssetManager assetManager, final String pAssetPath, final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight) {
		super(pTextureX, pTextureY, pTextureWidth, pTextureHeight);
		this.mSourceAssetManager = assetManager;
		this.mSourceAssetPath = pAssetPath;
	}
	
	// ===========================================================
	// 公开方法::动作数组
	// ===========================================================
	public static int[][] getM_ashActionArray() {
		return m_ashActionArray;
	}
	
	// ===========================================================
	// 公开方法::帧数组
	// ===========================================================
	public static int[][] getM_ashFrameArray() {
		return m_ashFrameArray;
	}
	
	// ===========================================================
	// 公开方法::贴图信息数组
	// ===========================================================
	public static int[][] getM_ashChunkArray() {
		return m_ashChunkArray;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public AssetXMLBitmapTextureAtlasSource deepCopy() {
		// The copy gets the same asset manager, path, position and size; the animation tables are
		// static, so they stay shared rather than copied.
		return new AssetXMLBitmapTextureAtlasSource(this.mSourceAssetManager, this.mSourceAssetPath, this.mTextureX, this.mTextureY, this.mTextureWidth, this.mTextureHeight);
	}

	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		InputStream in = null;
		try {
			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// The caller's config is only a preference passed to BitmapFactory; null is returned
			// when the asset cannot be opened.
			decodeOptions.inPreferredConfig = pBitmapConfig;

			in = this.mSourceAssetManager.open(this.mSourceAssetPath);
			return BitmapFactory.decodeStream(in, null, decodeOptions);
		} catch (final IOException e) {
			Debug.e("Failed loading Bitmap in " + this.getClass().getSimpleName() + ". AssetPath: " + this.mSourceAssetPath, e);
			return null;
		} finally {
			StreamUtils.close(in);
		}
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName()+"("+ this.mSourceAssetPath+")";
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private static void loadArray(String sAnimationPath, String sAnimationName)
	{
		// The action file has to be read first, because it supplies the frame and chunk file names
		// used below.
		readActions(sAnimationPath+sAnimationName+".dat");

		// readUTF yields null only when the bytes fail to decode; the frame file is then skipped
		// and the table from an earlier create() stays in place.
		if(m_sFrameName!=null)
		{
			readFrames(sAnimationPath+m_sFrameName);
			// Case-sensitive substring test, so "tower" anywhere in the path triggers the
			// adjustment.
			if(sAnimationPath.indexOf("tower")!=-1){
				// 塔类动画：帧数据每 7 个一组，每组第 6 项加 12
				for(int nI=0;nI<m_ashFrameArray.length;nI++){
					// Only whole groups count: a row of 16 entries has 16 / 7 = 2 groups, so
					// indices 5 and 12 are raised and the last two entries stay untouched.
					for(int nJ=0;nJ<m_ashFrameArray[nI].length/7;nJ++){
						m_ashFrameArray[nI][nJ*7+5]+=12;
					}
				}
			}
		}
		if(m_sChunkName!=null)
			readClips(sAnimationPath+m_sChunkName);
		// 贴图路径前有/，将其删除
		if(m_sImageName != null && m_sImageName.startsWith("/"))
		{
			m_sImageName = m_sImageName.substring(1);
		}
	}
	
	/**
	 * 读取动作配置文件dat：帧文件名、贴图信息文件名和动作数组
	 * @param path 路径
	 */
	private static void readActions(String path){
		// Action file layout: the frame file name, then the chunk file name, then the action table
		// in readArray's format.
		byte[] actionBytes=readFile(path);
		DatReader datReader = new DatReader(actionBytes);
		m_sFrameName = datReader.readUTF();
		m_sChunkName = datReader.readUTF();
		m_ashActionArray=readArray(datReader);
	}
	
	/**
	 * 读取帧配置文件
	 * @param path 路径
	 */
	private static void readFrames(String path){
		byte[] frameBytes=readFile(path);
		DatReader datReader = new DatReader(frameBytes);
		m_ashFrameArray=readArray(datReader);
	}
	
	/**
	 * 读取贴图信息配置文件：贴图名和贴图信息数组
	 * @param path 路径
	 */
	private static void readClips(String path){
		byte[] clipBytes=readFile(path);
		DatReader datReader = new DatReader(clipBytes);
		// Chunk file layout: the image name, then the chunk table.
		m_sImageName = datReader.readUTF();
		m_ashChunkArray=readArray(datReader);
	}

	/**
	 * 读取asset中配置文件的全部数据
	 * @param path 路径
	 * @return 文件数据，读取失败时为null
	 */
	private static byte[] readFile(String path) {
		InputStream in = null;
		try {
			in = AssetXMLBitmapTextureAtlasSource.mAssetManager.open(path);
			DataInputStream dis = new DataInputStream(in);

			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Copies the stream in 1 KB pieces until read() reports end of stream with -1.
			int readed = dis.read(buf);
			while (readed > 0) {
				byteOut.write(buf, 0, readed);
				readed = dis.read(buf);
			}

			return byteOut.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(in);
		}

		return null;
	}
	
	/**
	 * 读取二维数组：先读行数，再逐行读列数和各元素
	 * @param reader
	 * @return 读出的数组
	 */
	private static int[][] readArray(DatReader reader) {
		// Example: the values 2, 1, 9, 0 give two rows, the first {9} and the second empty; a
		// negative count makes the allocation throw NegativeArraySizeException.
		int rowLen = reader.readInt();
		int[][] ret = new int[rowLen][];
		for(int irow = 0; irow < rowLen; irow++) {
			int colLen = reader.readInt();
			ret[irow] = new int[colLen];
			for(int icol = 0; icol < colLen; icol++) {
				ret[irow][icol] = reader.readInt();
			}
		}
		return ret;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	/**
	 * 动画配置文件读取类
	 */
	static class DatReader {
		/**
		 * Whole file contents plus the read offset; every read advances cur, so the calls must
		 * follow the file's field order.
		 */
		byte[] dat = null;
		int cur = 0;
		
		public DatReader(byte[] dat) {
			this.dat = dat;
		}
		
		public int readInt() {
			// The low byte is masked to 0..255 but the high byte keeps its sign, so the bytes
			// 0x34, 0x12 give 0x1234 = 4660, the bytes 0xFF, 0xFF give -1, and the range is
			// -32768..32767.
			int val = ((dat[cur] & 0xff) | (dat[cur + 1] << 8));
			cur += 2;
			return val;
		}
		
		public String readUTF() {
			// A 16-bit length prefix is followed by that many bytes of UTF-8; cur moves past those
			// bytes even when decoding fails, so later reads stay aligned.
			int len = readInt();
			String str = null;
			try {
				str = new String(dat, cur, len, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			cur += len;
			return str;
		}
	}
}
