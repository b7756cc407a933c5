/*
 * Manages the offline image package on external storage: fixed paths for the downloaded archive
 * and its extraction folder, and progress and completion records in the private "offline"
 * preferences file. OfflineService records the total and downloaded sizes while downloading, then
 * calls openZipFile to extract the archive and setInfo to mark completion. getIsDowned compares
 * the extraction folder with what setInfo saved to decide whether the package is present. url2Md5
 * turns an image URL into a hex digest string.
 */
package com.ralsazo.chebymall.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.chat.utils.DateUtils;
import com.ralsazo.dataprocess.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileService {
    public DBOpenHelper openHelper;
    public static File zipDir = new File("/storage/emulated/0/chebymall");
    public static File zipFile = new File("/storage/emulated/0/chebymall/offlineimg.zip");
    public static String OpenZipPath = "/storage/emulated/0/chebymall/cacheFileDir";

    public static File openZipDir = new File(OpenZipPath);

    public FileService(Context context) {
        // The helper is built per instance, while every other member is static and needs no
        // instance.
        openHelper = new DBOpenHelper(context);
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("offline", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {

        return getSharedPreferences(context).edit();
    }

    public static void setMaxSize(Context context, int maxSize) {
        SharedPreferences.Editor editor = getEditor(context);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.putInt("maxSize", maxSize);
        editor.commit();
    }

    public static int getMaxSize(Context context) {

        // Returns 0 when no size has been stored yet.
        return getSharedPreferences(context).getInt("maxSize", 0);
    }


    public static void setDownedSize(Context context, int downedSize) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("downedSize", downedSize);
        editor.commit();
    }

    public static int getDownedSize(Context context) {
        return getSharedPreferences(context).getInt("downedSize",0);
    }

    public static void setInfo(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("downedSize", 0);
        // The info value joins the download URL, the archive name and the formatted current time
        // with colons; getIsDowned treats any non-empty value as a finished extraction.
        editor.putString("info", OfflineService.url + ":" + zipFile.getName() + ":" + DateUtils.format(new Date()));
        // listFiles counts only the top-level entries of the extraction folder and returns null if
        // that folder is missing, so this must run after extraction has created it.
        editor.putLong("cacheFiles",openZipDir.listFiles().length);
        editor.commit();
    }

    public static String getInfo(Context context) {
        return getSharedPreferences(context).getString("info", null);
    }

    public static long getCacheLength(Context context) {
        return getSharedPreferences(context).getLong("cacheFiles", 0);

    }

    public static boolean getIsDowned(Context context) {


        if (!TextUtils.isEmpty(getInfo(context))&&openZipDir.exists()) {
            long length=openZipDir.listFiles().length;

            // Fewer entries than recorded means files were removed since extraction, e.g. 120
            // recorded and 118 found gives false.
            if(length>=getCacheLength(context)){
                return true;
            }
        }
   return false;

    }

    // 解压压缩文件到指定目录，完成后删除压缩文件
    public static boolean openZipFile(File file, String zipfiledir) throws ZipException, IOException
    {
        LogUtils.i("openZipFile", "解压文件");
        // Nothing sets ret to false, so the method either returns true or throws.
        boolean ret = true;

        File fdir = new File(zipfiledir);
        if (!fdir.exists())
        {fdir.mkdirs();}

        ZipFile zfile = new ZipFile(file);
        try
        {
        Enumeration zList = zfile.entries();
        ZipEntry ze = null;
        byte[] buf = new byte[1024];
        while (zList.hasMoreElements())
        {
            ze = (ZipEntry) zList.nextElement();
            // Entries with a ".." segment are rejected before any path is built from them; entries
            // extracted before the bad one stay on disk.
            if (hasParentSegment(ze.getName()))
            {
                zfile.close();
                throw new ZipException("invalid entry name: " + ze.getName());
            }
            if (ze.isDirectory())
            {
                String dirstr = zipfiledir + "/" + ze.getName();
                // Directory names are re-read from their ISO-8859-1 bytes as GB2312 text.
                dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
                File f = new File(dirstr);
                f.mkdir();
                continue;
            }

            // 输出文件名去掉扩展名
            String entryName = ze.getName();
            int dot = entryName.lastIndexOf(".");
            // The last dot and everything after it are dropped from the output name, e.g.
            // "img/a1.png" is written as "img/a1".
            OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(zipfiledir, dot == -1 ? entryName : entryName.substring(0, dot))));
            InputStream is = null;
            try
            {
                is = new BufferedInputStream(zfile.getInputStream(ze));
                int readLen = 0;
                while ((readLen = is.read(buf, 0, 1024)) != -1)
                {
                    os.write(buf, 0, readLen);
                }
            }
            finally
            {
                // Nested finally blocks close the output stream even when closing the input stream
                // throws.
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                finally
                {
                    os.close();
                }
            }
        }
        }
        finally
        {
            zfile.close();
        }

        LogUtils.i("openZipFile", "解压完成");
        // The archive is deleted only after every entry was written; if an exception is thrown it
        // stays in place.
        if(file.exists()){
            file.delete();
        }

        return ret;
    }

    private static boolean hasParentSegment(String entryName)
    {
        // Splits on both slash and backslash, so "a/../b" and "a\..\b" are caught while a name
        // like "a..b" is not.
        for (String segment : entryName.split("[/\\\\]"))
        {
            if ("..".equals(segment))
            {
                return true;
            }
        }
        return false;
    }

    // return 生成目录下的文件对象
    public static File getRealFileName(String baseDir, String absFileName)
    {
        // For "img/sub/x" under base B the loop creates B/img/ and B/img/sub/ as needed and
        // returns the file x inside B/img/sub/; a name without a slash becomes a file directly in
        // B.
        String[] dirs = absFileName.split("/");
        File ret = null;
        if (dirs.length > 1)
        {
            String str = baseDir + "/";
            for (int i = 0; i < dirs.length - 1; i++)
            {
                str += dirs[i] + "/";
                File dir = new File(str);
                if (!dir.exists())
                {
                    dir.mkdirs();
                    LogUtils.d("getRealFileName", "create dir = " + str + "/"
                            + dirs[i]);
                }
            }
            ret = new File(str, dirs[dirs.length - 1]);
            LogUtils.d("openZipFile", "2ret = " + ret);

            return ret;
        }

        ret = new File(baseDir, absFileName);
        return ret;
    }


    public static String url2Md5(String imageUrl) {
        String suffix = "";
        if (imageUrl.lastIndexOf(".") != -1) {
            suffix = imageUrl.substring(imageUrl.lastIndexOf("."));
        }
        String filePath = "";
        MessageDigest md = null;
        try {

            md = MessageDigest.getInstance("MD5");
            md.update(imageUrl.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            // Each signed byte is shifted into 0 to 255 and padded to two hex digits, e.g. -1
            // becomes "ff" and 10 becomes "0a", giving 32 lowercase characters for the 16-byte
            // digest.
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            filePath = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the method returns the empty string set above.
            e.printStackTrace();
        }
        LogUtils.i("url2Md5", imageUrl + " url2Md5 is " + filePath);
        return filePath;
    }
}
