/*
 * Formats numbers and sizes as strings and parses text leniently, returning a default instead of
 * throwing; the one-argument parse methods delegate to their OrDefault forms with 0. Sizes step by
 * 1000 and round to two places through BigDecimal. A few Android helpers sit alongside: current
 * month and year, a video thumbnail and a running-service check.
 */
package app.text;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public abstract class FormatUtils {
    public static boolean debugEnabled = false;
    
    public static String formatDecimal(double pValue) {
        String resultStr = "";
        // Rounds to two places, then pads to two decimals: 3.1 gives "3.10" and 5 gives "5.00";
        // values shown in exponent form, such as 1.0E7, keep that form.
        resultStr += Math.round(pValue * 100) / 100d;
        int dot = resultStr.indexOf(".");
        if (dot == -1) {
            resultStr += ".00";
        } else if (dot > resultStr.length() - 3) {
            resultStr += "0";
        }
        return resultStr;
    }

    public static String formatDecimalString(String pValue) {
        return formatDecimal(parseDouble(pValue));
    }

    public static String nullToEmpty(String pValue) {
        return (pValue != null) ? pValue : "";
    }

    /**
     * Divides by pLimit once per unit until the value is at most pLimit, and that unit labels the
     * divided value. 1500 with limit 1000 and units KB, MB gives "1.5KB"; 500 gives "500" because
     * the divided value is not above 1; an empty list gives the plain number.
     */
    public static String formatWithUnits(int pSize, int pLimit, ArrayList pUnits) {
        String strResult = String.valueOf(pSize);
        double size = pSize;
        for (Iterator iterator = pUnits.iterator(); iterator.hasNext(); ) {
            String cellValue = (String)iterator.next();
            strResult = String.valueOf((new BigDecimal(size)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + cellValue;
            size /= (double)(float)pLimit;
            if (!(size > pLimit)) {
                if (size > 1) {
                    strResult = String.valueOf((new BigDecimal(size)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + cellValue;
                } else {
                    strResult = String.valueOf(pSize);
                }
                break;
            }
        }
        return strResult;
    }

    public static String formatFileSize(long pBytes) {
        String sizeStr = "0MB";
        if (pBytes > 0)
        {
            // Non-positive input keeps "0MB"; GB is used only above 1e9 bytes, so 2,500,000 gives
            // "2.5MB" and 1,234 gives "0.0MB".
            double size = pBytes / 1000.0 / 1000.0;
            double sizeGB = size / 1000;
            if (sizeGB > 1)
                sizeStr = String.valueOf((new BigDecimal(sizeGB)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "GB";
            else
                sizeStr = String.valueOf((new BigDecimal(size)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "MB";
        }
        return sizeStr;
    }

    public static float parseFloat(String pValue) {
        return parseFloatOrDefault(pValue, 0f);
    } 

    public static float parseFloatOrDefault(String pValue, float pDefault) {
        float result = pDefault;
        // Null, empty or unparsable text yields pDefault; only NumberFormatException is printed.
        if (pValue != null && pValue.length() != 0)
        {
            try {
                result = Float.parseFloat(pValue);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static double parseDouble(String pValue) {
        return parseDoubleOrDefault( pValue, 0);
    }

    public static double parseDoubleOrDefault(String pValue, double pDefault) {
    	if (pValue == null) return pDefault;
    	try {
            return Double.parseDouble(pValue);
        } catch (Throwable t) {            
        }
    	return pDefault;
    }

    /**
     * Input already holding a lowercase or uppercase html tag is returned unchanged; anything else
     * is placed inside a full-page div.
     */
    public static String wrapHtml(String html) {
        if (html.indexOf("<html>") != -1 || html.indexOf("<HTML>") != -1)
            return html;
        else
            return "<html><style type=\"text/css\"> div#div1{ position:absolute; top:0; left:0; bottom:0; right:0; z-index:-1;} div#div1 > img {width:100%" +
                    "; border:0;} </style><body><div id=\"div1\">" + html + "</div></body></html>";
    }
    /**
     * Listener that stops a MediaPlayer when its playback completes.
     */
    static  MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.stop();
        }
    };

    public static int parseInt(String pValue) {
        return parseIntOrDefault( pValue, 0 );
    }
    
    public static int parseIntOrDefault(String pValue, int pDefault) {
    	if (pValue == null) return pDefault;
    	try {
            return Integer.parseInt(pValue.trim());
        } catch (NumberFormatException e) {
            // accept decimal input such as 12345.00
            return (int)parseDoubleOrDefault(pValue.trim(), pDefault);
        } catch (Throwable t) {
        }
    	return pDefault;
    }

    public static long parseLong(String pValue) {
        return parseLongOrDefault(pValue, 0);
    }
    
    public static long parseLongOrDefault(String pValue, int pDefault) {
    	if (pValue == null) return pDefault;
    	// pDefault is an int widened to long; the text is not trimmed, so " 5" returns the
    	// default.
    	long defaultLong = pDefault;
    	try {
            return Long.parseLong(pValue);
        } catch (Throwable t) {
        }
    	return defaultLong;
    }

    public static int  getCurrentMonth(){
        Calendar cd = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return cd.get(Calendar.MONTH) + 1;
    }

    public static int  getCurrentYear(){
        Calendar cd = Calendar.getInstance(TimeZone.getDefault());
        return cd.get(Calendar.YEAR);
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        // Any exception from the platform call yields null.
        try {
            Bitmap b = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            return b;
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isServiceRunning(Context pContext, String pServiceName) {
        ActivityManager am = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 200 running services, matching the full class name exactly against
        // pServiceName.
        List runningServices = am.getRunningServices(200);
        if (runningServices == null ||runningServices.size() <= 0) return false;
        for (int i = 0; i < runningServices.size(); i++)
        {
            if (((ActivityManager.RunningServiceInfo)runningServices.get(i)).service.getClassName().equals(pServiceName))
                return true;
        }
        return false;
    }

    public static long parseSizeToBytes(String pSize) {
        if (pSize.length() == 0) return 0;
        // Letters are stripped before parsing, and each of K, M or G present multiplies by a
        // decimal power: "1.5M" gives 1,500,000 and "2GB" gives 2,000,000,000.
        double result = parseDouble(pSize.replaceAll("[a-zA-Z]", ""));
        if (pSize.toUpperCase().indexOf("K") != -1)
            result *= 1e+3;
        if (pSize.toUpperCase().indexOf("M") != -1)
            result *= 1e+6;
        if (pSize.toUpperCase().indexOf("G") != -1)
            result *= 1e+9;
        return (long)result;
    }

    public static String formatByteSize(String strByteSize, String strFormatSize) {
        long byteSize = parseLong(strByteSize);
        // Unparsable or non-positive input returns the caller's strFormatSize. A unit is chosen
        // only when strictly above 1: 1,500 gives "1.5KB", 2,000,000 gives "2.0MB" and exactly
        // 1,000,000 gives "1000.0KB".
        if (byteSize > 0) {
            double size = byteSize/1000.0;
            double sizeMB = size/1000;
            double sizeGB = sizeMB/1000;
            if (sizeGB > 1) {
                strFormatSize = String.valueOf((new BigDecimal(sizeGB)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "GB";
            } else if (sizeMB > 1) {
                strFormatSize = String.valueOf((new BigDecimal(sizeMB)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "MB";
            } else {
                strFormatSize = String.valueOf((new BigDecimal(size)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "KB";
            }
        }
        return strFormatSize;
    }
}
