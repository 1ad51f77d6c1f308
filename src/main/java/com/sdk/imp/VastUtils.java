/*
 * Helpers for an ad player that shows VAST creatives: they tell inline VAST markup from a URL,
 * classify media by file extension, and build image or GIF views. They read video size, duration
 * and frames from local files, turn VAST progress offsets into milliseconds, and read device
 * volume and orientation. They also configure a window, open click URLs, decode Base64 text, store
 * longs in MarketConfig and Java-serialize objects to streams. Every method is static and no state
 * is kept between calls; failures mostly come back as 0, -1, null or false instead of exceptions.
 */
package com.sdk.imp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.utils.Commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Random;

public class VastUtils {


    /**
     * Inline markup is assumed when the text contains "VAST" (case-sensitive) and does not start
     * with "http"; an http-prefixed string counts as a link even if it mentions VAST.
     */
    public static boolean isXmlData(String xmlStr){
        if(TextUtils.isEmpty(xmlStr))
            return false;

        if(xmlStr.contains("VAST")&&(!xmlStr.startsWith("http")))
            return true;
        return false;
    }

    /**
     * Returns whatever follows the last dot, trimmed, so "x/ad.mp4" gives "mp4", while a string
     * without a dot comes back whole and a query string stays attached ("ad.png?v=1" gives
     * "png?v=1").
     */
    public static String getMediaType(String url){
        if(TextUtils.isEmpty(url))
            return "";
        String suffix="";
        String[] parts=url.split("\\.");
        if(parts.length>0)
            suffix=parts[parts.length-1];
        return suffix.trim();
    }

    /**
     * Matching ignores case, so "AD.PNG" passes, but any extension other than png, jpg or gif
     * fails.
     */
    public static boolean checkImageType(String ext){
        String type=getMediaType(ext);
        if("png".equalsIgnoreCase(type)||"jpg".equalsIgnoreCase(type)||"gif".equalsIgnoreCase(type))
            return true;
        return false;
    }

    public static View getStaticView(Bitmap img,Context context){
        ImageView view=new ImageView(context);

        view.setImageBitmap(img);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    /**
     * Returns null when the GIF view cannot build from the stream, so callers must check before
     * adding it to a layout.
     */
    public static View getGifView(InputStream in,Context context){
        GifMovieView gifview=new GifMovieView(context);

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gifview.setLayoutParams(lp);
        if(gifview.build(in)) return gifview;
        else return null;
    }

    /**
     * Finds the largest power-of-two sample size that keeps both decoded sides at or above the
     * request, e.g. 4000x3000 with 1000x750 requested: halves are 2000x1500, the loop goes 1 to 2
     * to 4 and stops since 1500/4 is below 750, so 4 is returned.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始圖片大小
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the request on both sides keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Callers pass the sample size in; the bounds filled by the first decode are not used to pick
     * it here, and the second decode returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path,int inSampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 設置為 true 時，僅會測量圖片，不會回傳 bitmap 物件
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The stream is closed by try-with-resources and the retriever is released in finally, so both
     * are freed even when decoding fails.
     */
    public static Bitmap createVideoThumbnail(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try (FileInputStream fis = new FileInputStream(path))
        {
            Bitmap bitmap = null;
            media.setDataSource(fis.getFD());
            bitmap = media.getFrameAtTime(0);

            // Some files yield no frame at time 0; the no-argument call lets the retriever choose
            // a frame instead.
            if(bitmap==null)
                bitmap=media.getFrameAtTime();

            return bitmap;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try { media.release(); } catch (Exception e) {}
        }

    }

    public static int getVideoHeight(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try (FileInputStream fis = new FileInputStream(path))
        {
            String retstr="";
            media.setDataSource(fis.getFD());
            retstr= media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Missing metadata gives a null string, which makes valueOf throw, so such files
            // report 0 like unreadable ones.
            return Integer.valueOf(retstr);
        }
        catch (Exception e)
        {
            return 0;
        }
        finally
        {
            try { media.release(); } catch (Exception e) {}
        }
    }

    public static int getVideoWidth(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try (FileInputStream fis = new FileInputStream(path))
        {
            String retstr="";
            media.setDataSource(fis.getFD());
            retstr= media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            return Integer.valueOf(retstr);
        }
        catch (Exception e)
        {
            return 0;
        }
        finally
        {
            try { media.release(); } catch (Exception e) {}
        }
    }

    /**
     * Returns the duration in milliseconds, or 0 when the file or its metadata cannot be read.
     */
    public static long getVideoLengthInMs(String path){
        String timeLength="";
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try (FileInputStream fis = new FileInputStream(path))
        {
            media.setDataSource(fis.getFD());
            timeLength= media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.valueOf(timeLength);
        }
        catch (Exception e)
        {
            return 0;
        }
        finally
        {
            try { media.release(); } catch (Exception e) {}
        }
    }

    /**
     * Accepts a percentage of total or an hh:mm:ss time and returns milliseconds, or -1 when the
     * value fits neither form or cannot be parsed; a null offsetValue throws inside the try and
     * also gives -1.
     */
    public static long getProgressOffsetMillisecond(long total, String offsetValue){
        long offset=-1;
        try {
            if(!TextUtils.isEmpty(offsetValue.trim())){
                // "25%" with total 60000 gives 0.25 and 15000; "150%" would exceed total and is
                // capped at 60000.
                if(offsetValue.endsWith("%")){
                    int index=offsetValue.indexOf("%");
                    double rate=Double.valueOf(offsetValue.substring(0, index))/100.0;
                    offset=(long)(total*rate);
                    if(offset>=total)
                        offset=total;
                    return offset;
                }

                // Fractional seconds are dropped before splitting, so "00:01:30.500" becomes
                // "00:01:30" and gives (0+60+30)*1000 = 90000.
                if(offsetValue.contains("."))
                    offsetValue = offsetValue.substring(0, offsetValue.indexOf("."));

                String[] parts=offsetValue.split(":");
                if(parts.length==3){
                    int hh=Integer.parseInt(parts[0]);
                    int mm=Integer.parseInt(parts[1]);
                    int ss=Integer.parseInt(parts[2]);
                    offset=(hh*3600+mm*60+ss)*1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offset;
    }

    public static int getVideoLengthInSeconds(String path){
        int timeLength=0;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try (FileInputStream fis = new FileInputStream(path))
        {
            String retstr="";
            media.setDataSource(fis.getFD());
            retstr= media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // The long division truncates before rounding, so 15900 ms gives 15 seconds.
            timeLength=Math.round(Long.valueOf(retstr)/1000);
        }
        catch (Exception e)
        {

        }
        finally
        {
            try { media.release(); } catch (Exception e) {}
        }

        return timeLength;
    }

    /**
     * Both volume helpers read the music stream in device steps, not a 0-to-1 scale, and return 0
     * when no audio service is available.
     */
    public static float getStreamMaxVolume(Context con){
        AudioManager audio = null;
        audio=(AudioManager)con.getSystemService(Context.AUDIO_SERVICE);

        if(audio!=null){
            return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        return 0f;
    }

    public static float getSystemVolume(Context con){
        AudioManager audio = null;
        audio=(AudioManager)con.getSystemService(Context.AUDIO_SERVICE);

        if(audio!=null){
            return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        return 0f;
    }

    public static long getFileSize(String path){
        try
        {
            File file=new File(path);
            if(file.exists()){
                FileInputStream fis = new FileInputStream(file);
                long len = file.length();
                fis.close();
                return len;

            }

        }catch (Exception e){}
        return 0;
    }

    /**
     * nextInt(99999999) yields 0..99999998, so the result ranges from 10000000 to 109999998. The
     * commas are stripped because the US formatter, used whatever the device locale, inserts them
     * as grouping separators.
     */
    public static String getRandomNum(){
        try {
            Random ran=new Random();
            int ranNum=ran.nextInt(99999999)+10000000;
            java.text.NumberFormat nf = java.text.NumberFormat.getInstance(java.util.Locale.US);
            return nf.format(ranNum).replace(",","");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 matches Configuration.ORIENTATION_UNDEFINED, so a null context is never treated as
     * landscape.
     */
    public static int getScreenOrientation(Context context){
        if(context!=null&&context.getApplicationContext().getResources()!=null)
            return context.getApplicationContext().getResources().getConfiguration().orientation;
        else return 0;
    }

    public static boolean isScreenLandscape(Context context){
        int orit=getScreenOrientation(context);
        if(Configuration.ORIENTATION_LANDSCAPE==orit) return true;
        else return false;
    }

    /**
     * Makes the status bar translucent and clears earlier system UI hide flags before letting the
     * window appear over the lock screen.
     */
    public static void setWindow(Window w){
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        w.setAttributes(lp);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        //show above the lock screen
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //dismiss a non-secure keyguard
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * NEW_TASK is set because the context may not be an Activity; when the stock browser package
     * is found the intent is pinned to its activity, and any launch error, such as no matching
     * activity, is dropped silently.
     */
    public static void openUrl(Context context,String url){
        if(!TextUtils.isEmpty(url)){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            if(Commons.isHasPackageContainSysApp(context, "com.android.browser", true)){
                i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            try {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, i);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs the call before starting the activity; a null intent is skipped without logging
     * anything further.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Decodes with default flags into a string in the platform charset; malformed Base64 throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String getStringFromBase64(String val){
        if(TextUtils.isEmpty(val))
            return "";
        return new String(Base64.decode(val.getBytes(),Base64.DEFAULT));
    }

    public static void update(String key,long val){
        MarketConfig.putLong(key,val);
    }

    /**
     * Keys never stored read back as 0.
     */
    public static long getLong(String key){
        return  MarketConfig.getLong(key, 0);
    }

    /**
     * Takes ownership of the stream: it is closed in every case, and null is returned when reading
     * or the class lookup fails.
     */
    public static Object deserialize(InputStream fis) {
        ObjectInputStream ois=null;
        Object obj=null;
        try{
            ois=new ObjectInputStream(fis);
            obj=ois.readObject();
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
        }finally{
            try {
                if (ois != null) {
                    ois.close();
                }
                if(fis != null){
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        return obj;
    }


    /**
     * Also closes the given stream; the result is true only once the write and flush have both
     * succeeded, and errors while closing do not change it.
     */
    public static boolean serialize(Object obj, OutputStream fos) {
        ObjectOutputStream oos=null;
        boolean isReturnSuccess = false;
        try{
            oos=new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            isReturnSuccess=true;
        }catch(Exception e){
            Log.e("stacktrace_tag", "stackerror:", e);
        }finally{
            try {
                if (oos != null) {
                    oos.close();
                }
                if(fos != null){
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        return isReturnSuccess;
    }
}
