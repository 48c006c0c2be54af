/*
 * Static helpers that load asset bitmaps into a reference-counted cache and draw texture regions
 * as AndEngine sprites. The cache is three parallel stores of names, bitmaps and byte counts, and
 * their indexes must stay in step. getBitmapFromArray loads on a miss and increments the count on
 * a hit. releaseBitmapFromArray decrements the count and removes the entry at one, and
 * releaseAllBitmap empties all three stores. Loading reads assets through the static context,
 * which must be assigned first.
 */
package com.velvalia.animationdecoder.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.StreamUtils;

public class Tool {

    /**
     * View Acitity的引用
     */
    public static Context context;
    
    private static int m_nLineCnt;
	private static String[] m_asStr = new String[100];
	
    private static String m_sStr = ""; 
    
    /**
     * 获得一个运行时种子
     */
    private static Random rd = new Random();
    
    /**
     * 已加载图片的名字、图片及引用计数，三者下标对应
     */
    public static ArrayList m_alImgName = new ArrayList(40);
    private static ArrayList m_alImgArray = new ArrayList(40);
    /**
     * Holds reference counts for up to 50 cached images, at the same index as the name and bitmap.
     */
    private static byte[] m_anRefCnt = new byte[50]; 
    
    public static Bitmap getBitmapFromArray(String sImgName) 
    {
        Bitmap img;
        
        if(sImgName == null)
        {
            return null;
        }
        
        // 判断第一个字符是不是“/”，如果是，则去掉
        if (sImgName.startsWith("/"))
        {
            sImgName = sImgName.substring(1);
        }
       
        try
        {
            int nImgIndex = -1;
            nImgIndex = m_alImgName.indexOf(sImgName);
            // A known name whose bitmap slot is null is reloaded in place, and its count restarts
            // at 1, so its index does not move.
            if (nImgIndex == -1 || m_alImgArray.get(nImgIndex) == null) {
                img = loadImg(sImgName);
                if (nImgIndex == -1) {
                    m_alImgArray.add(img);
                    m_alImgName.add(sImgName);
                    // The new count goes at the last index, which is the slot just appended to
                    // both lists.
                    m_anRefCnt[m_alImgArray.size()-1] = 1;
                } else {
                    m_alImgArray.set(nImgIndex,img);
                    m_anRefCnt[nImgIndex] = 1;
                }
            } else {
                //判断是不是在array中
                m_anRefCnt[nImgIndex]++;
                img = (Bitmap)(m_alImgArray.get(nImgIndex));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            img = null;
        } 
        return img;
    }
    
    public static void releaseAllBitmap() {
        if (m_alImgArray != null) {
            m_alImgName.clear();
            m_alImgArray.clear();
            for (int j = 0; j < m_anRefCnt.length; j++) {
                m_anRefCnt[j] = 0;
            }
        }
    }
    
    /**
     * 异常时为 -1
     * 当返回0时，完全释放
     * 返回其他时，则还有多少个clone
     */
    public static int releaseBitmapFromArray(String sImgName) {
        if (sImgName == null) {
            return -1;
        }

        int nIndex = m_alImgName.indexOf(sImgName);
        if (nIndex != -1)
        {
            // At count 1 the entry leaves both lists, and later counts shift left to follow their
            // images. Example: removing index 2 from counts [1,3,1,2] gives [1,3,2,0].
            if (m_anRefCnt[nIndex] == 1) 
            {
                m_alImgArray.remove(nIndex);
                m_alImgName.remove(nIndex);
                m_anRefCnt[nIndex] = 0;
                // 引用计数随列表一起前移，保持下标对应
                System.arraycopy(m_anRefCnt, nIndex + 1, m_anRefCnt, nIndex, m_anRefCnt.length - nIndex - 1);
                m_anRefCnt[m_anRefCnt.length - 1] = 0;
                return 0;
            } else
            {
                // Otherwise the count only drops by one, and the number of remaining holders is
                // returned.
                m_anRefCnt[nIndex]--;
                return m_anRefCnt[nIndex];
            }
        }
        
        // Names that are not in the cache return -1, as a null name does.
        return -1;
    }

    public static Bitmap loadImg(String path) throws Exception
    {
        Bitmap m_cBitmap;
        m_cBitmap = onLoadBitmap(context.getAssets(), path);
        return m_cBitmap;
    }
    
    public static Bitmap loadImg(Bitmap bmpSrc, String path) throws Exception
    {
        Bitmap m_cBitmap;
        // A given bitmap is returned as is, and the asset is read only when bmpSrc is null.
        if (bmpSrc == null)
        {
            m_cBitmap = onLoadBitmap(context.getAssets(), path);

        } else
        {
            m_cBitmap = bmpSrc;
        }
        return m_cBitmap;
    }
    
	/**
	 * Decodes with default options and returns null on an IOException from opening or reading. The
	 * finally block closes the stream on both paths.
	 */
	public static Bitmap onLoadBitmap(final AssetManager mAssetManager, final String mAssetPath)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        try
        {
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            in = mAssetManager.open(mAssetPath);
            bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            return bitmap;

        } catch (final IOException e)
        {
            return null;
        } finally
        {
            StreamUtils.close(in);
        }
    }
    
    /**
     * 变换方式
     */
    public static final int TRANS_NONE = 0;                  // no transform  
    public static final int TRANS_ROT90 = 5;                 // rotate clockwise 90
    public static final int TRANS_ROT180 = 3;                // rotate clockwise 180
    public static final int TRANS_ROT270 = 6;                // rotate clockwise 270
    public static final int TRANS_MIRROR_ROT90 = 7;          // mirror then rotate clockwise 90.
    public static final int TRANS_MIRROR_ROT180 = 1;         // mirror then rotate clockwise 180.
    public static final int TRANS_MIRROR_ROT270 = 4;         // mirror then rotate clockwise 270.
    public static final int TRANS_MIRROR = 2;                // mirror horizontal (left-right)
    
    /**
     * 渲染某个存在于Texture上的精灵区域
     * @param mEngine			渲染引擎
     * @param curScene			渲染层
     * @param sprite			已存在的精灵，为null时新建
     * @param textureRegion		纹理区域
     * @param splitX			原始矩形区域X坐标
     * @param splitY			原始矩形区域Y坐标
     * @param clipWidth			原始矩形区域W
     * @param clipHeight		原始矩形区域H
     * @param transform			渲染变换
     * @param scale				缩放
     * @param positionX			显示X位置
     * @param positionY      	显示Y位置
     */
    public static Sprite drawRegion(Engine mEngine,     Scene curScene,    		Sprite sprite,			ITextureRegion textureRegion,
							        float splitX,  	float splitY, 	float clipWidth,  		float clipHeight,       
							        int transform, 	float scale, 	float positionX, 		float positionY 		
                                           ) 
	{
    	float DEST_WIDTH;
    	float DEST_HEIGHT;
    	
    	// Without a scene nothing is drawn and null is returned, even when a sprite was passed in.
    	if (curScene == null) {
    			return null;
    		}
    	
        // The region is changed in place to the clip rectangle before either branch runs.
        textureRegion.set(splitX, splitY, clipWidth, clipHeight);
        
        DEST_WIDTH = clipWidth * scale;
        DEST_HEIGHT = clipHeight * scale;
        
    	// 第一次存在
    	if (sprite == null) {
    		// Size is already clip times scale, and setScale then applies scale again. Example:
    		// clip width 10 at scale 2 makes a 20-wide sprite drawn at scale 2.
    		sprite = new Sprite(positionX, positionY, DEST_WIDTH, DEST_HEIGHT, 
    				textureRegion, 
    				mEngine.getVertexBufferObjectManager());
    		sprite.setScale(scale);
    		curScene.attachChild(sprite);
    	} else {
    		// 这里设置缩放，不是很好用啊
    		sprite.setX(positionX);
    		// An existing sprite is only moved and re-clipped, and its size and scale stay as they
    		// were first set.
    		sprite.setY(positionY);
		    sprite.getTextureRegion().set(splitX, splitY, clipWidth, clipHeight);
		    sprite.update();
    	}
    	
        return sprite;
	}
    
    /**
     * 方向
     */
    public static final int HT = 4;
    public static final int HB = 5;
    public static final int LT = 0;
    public static final int LB = 1;
    public static final int RT = 2;
    public static final int RB = 3;
    public static final int HBA = 6;
    public static final int HV = 7;
    public static final int LV = 8;
    public static final int RV = 9;

}
