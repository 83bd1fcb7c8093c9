/*
 * Turns a string into a QR code bitmap with ZXing and can draw a logo scaled into its centre. The
 * short overload fills in UTF-8, error level H, margin 2, and black on white. The long overload
 * builds encode hints from whichever of those strings are non-empty, then encodes a bit matrix at
 * the requested size. It copies that matrix row by row into an ARGB pixel array and passes the
 * bitmap to addLogo when a logo is given.
 */
package com.ralnovia.Leopard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    /**
     * 生成二维码Bitmap
     * @param content   内容
     * @param widthPix   图片宽度
     * @param heightPix  图片高度
     * @param logoBm     二维码中心的Logo图标
     * @return   二维码Bitmap，失败时返回null
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, Bitmap logoBm) {
        // Level H is ZXing's highest error correction, which keeps the code readable with its
        // centre covered by the logo.
        return createQRCodeBitmap(content, widthPix, heightPix, logoBm,
                "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * 生成二维码Bitmap
     * @param content   内容
     * @param widthPix   图片宽度
     * @param heightPix  图片高度
     * @param logoBm     二维码中心的Logo图标
     * @param character_set    编码方式
     * @param error_correction 错误等级参数
     * @param margin    边界距离
     * @param color_black   黑色色块
     * @param color_white   白色色块
     * @return   二维码Bitmap，失败时返回null
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, Bitmap logoBm,
                                            String character_set, String error_correction, String margin, int color_black, int color_white) {
        try{
            if(TextUtils.isEmpty(content)){
                return null;
            }
            // A size of 0 would make an empty bitmap, which Android rejects.
            if(widthPix <= 0 || heightPix <= 0){
                return null;
            }
            //配置参数
            Hashtable<EncodeHintType,Object> hints = new Hashtable<>();
            //字符转码格式设置
            if(!TextUtils.isEmpty(character_set)){
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            //容错级别设置
            if(!TextUtils.isEmpty(error_correction)){
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            //空白边距设置
            if(!TextUtils.isEmpty(margin)){
                hints.put(EncodeHintType.MARGIN, margin);
            }

            //按指定大小生成二维矩阵
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    widthPix, heightPix, hints);

            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row. For example, in a 120-wide image, point
                        // (5, 2) goes to index 2 * 120 + 5 = 245.
                        pixels[y * widthPix + x] = color_black;
                    } else {
                        pixels[y * widthPix + x] = color_white;
                    }
                }
            }
            //生成二维码图片
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride equals widthPix, matching the row-by-row layout of the array.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            return logoBm != null ? addLogo(bitmap, logoBm) : bitmap;
        }catch(WriterException e){
            e.printStackTrace();
        }

        // Empty content, a size below 1, or an encode failure returns null.
        return null;
    }
    /**
     * 二维码添加logo图标
     * @param qrBitmap  二维码图片
     * @param logoBitmap   logo图片
     * @return  logo只会出现在中间
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {

        if(qrBitmap == null){
            return null;
        }
        if(logoBitmap == null){
            return qrBitmap;
        }

        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        if(qrBitmapWidth == 0 || qrBitmapHeight == 0){
            return null;
        }
        // Returning early here also prevents a division by a zero logo width when the scale factor
        // is computed.
        if(logoWidth == 0 || logoHeight == 0){
            return qrBitmap;
        }

        //计算要缩放的比例
        float scaleFactor = qrBitmapWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
        try{
            Canvas canvas = new Canvas(bitmap);
            //首先把二维码图片画入
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            //接下来在中间画logo
            canvas.scale(scaleFactor, scaleFactor, qrBitmapWidth / 2, qrBitmapHeight / 2);
            canvas.drawBitmap(logoBitmap,
                    (qrBitmapWidth - logoWidth) / 2,
                    (qrBitmapHeight - logoHeight) / 2, null);
            //保存下
            canvas.save();
            canvas.restore();
            return bitmap;
        }catch (Exception e){
            e.getStackTrace();
        }

        return null;
    }
}
