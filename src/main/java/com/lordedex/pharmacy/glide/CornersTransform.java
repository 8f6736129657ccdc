/*
 * Glide bitmap transformation that redraws a source bitmap, at the source's own size, through a
 * shader clipped to a rounded rectangle with a fixed corner radius. Glide calls transform, which
 * hands the work to cornersImage. Glide also mixes the output of updateDiskCacheKey into its cache
 * key, so results made with different radii are stored apart.
 */
package com.lordedex.pharmacy.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**  圆角转换的关键方法transform是用来将一个Bitmap转换为圆角的Bitmap的，以下是该方法的几个参数：

 BitmapPool：Bitmap池，用于缓存和复用Bitmap。
 Bitmap：需要进行转换的源Bitmap。
 int outWidth：输出圆角Bitmap的宽度。
 int outHeight：输出圆角Bitmap的高度。
 cornersImage()：
 该方法接收两个参数，分别是BitmapPool和Bitmap，表示将源Bitmap转换为圆角Bitmap。方法实现的流程：

 首先判断传入的Bitmap是否为空，如果为空，则返回null。
 尝试从BitmapPool中获取一个和原Bitmap大小相同的Bitmap对象，如果获取失败，重新创建一个Bitmap对象。
 创建一个Canvas对象，该对象用于绘制图像。
 创建一个Paint对象，并设置其Shader为BitmapShader，表示用Bitmap填充圆角矩形。
 创建一个RectF对象，用于表示需要绘制的矩形区域大小。
 调用canvas.drawRoundRect()方法，绘制圆角矩形，其中第二个参数表示x轴方向的圆角半径，第三个参数表示y轴方向的圆角半径，最后一个参数为Paint对象。
 返回绘制好的圆角Bitmap对象。
 至于updateDiskCacheKey()方法，其作用是更新磁盘缓存的Key，用于在缓存图片时区分相同的Url。这里写入类名和圆角像素，不同圆角或未做圆角的图片不会共用缓存。 **/
public class CornersTransform extends BitmapTransformation {
    /**
     * Used as both the x and the y corner radius, so the corners are circular arcs; a radius of 0
     * gives square corners.
     */
    private float radius = 0f;   //  圆角像素

    public CornersTransform(int radius) { //  构建方法，传入圆角像素
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, and the result takes the source's width and height.
        return cornersImage(pool,toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For a radius of 10 the digest receives the class name followed by "10.0", because the
        // float is appended in its decimal form.
        messageDigest.update((CornersTransform.class.getName() + radius).getBytes(CHARSET));
    }

    private Bitmap cornersImage(BitmapPool pool,Bitmap source) {
        if(source == null){
            return null;
        }
        Bitmap bitmap = null;
        try {
            //从Bitmap池获取同尺寸位图，取不到则新建
            //noinspection SuspiciousNameCombination
            bitmap = pool.get(source.getWidth(),source.getHeight(),Bitmap.Config.ARGB_8888);
            if(bitmap == null){
                bitmap = Bitmap.createBitmap(source.getWidth(),source.getHeight(),Bitmap.Config.ARGB_8888);
            }
            //加载画笔
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            //着色器 填充图片 让bitmap绘制在画布上
            paint.setShader(new BitmapShader(source,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP));
            //抗锯齿
            paint.setAntiAlias(true);
            //绘制圆角区域
            canvas.drawRoundRect(new RectF(0f,0f,source.getWidth(),source.getHeight()),radius,radius,paint);
        } catch (Exception e) {
            // On failure the exception is only printed, and whatever bitmap was obtained is
            // returned, which may be null or undrawn.
            e.printStackTrace();
        }
        return bitmap;
    }
}
