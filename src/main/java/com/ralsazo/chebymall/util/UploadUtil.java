/*
 * Posts files as a multipart/form-data body over HttpURLConnection, and crops bitmaps to a
 * centered circle. doUpload opens the connection and installs the app's SSL socket factory for
 * https URLs. It writes one part per map entry, streaming each file in 8 KB chunks, and ends the
 * body with the closing boundary. It then reads the response body as UTF-8, or the error body for
 * status 400 and above. Any exception is printed and becomes an empty string, and the connection
 * is disconnected in finally.
 */
package com.ralsazo.chebymall.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralsazo.request.VolleySender;
import com.ralsazo.yangche.AppAplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 文件上传（multipart/form-data）及头像圆形处理
 */
public class UploadUtil {
    private static final int TIME_OUT = 30 * 1000;
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * 以 POST 上传文件，表单字段名为 map 的键（如 "fileList"），返回服务器应答文本；出错时为 ""
     */
    public static String doUpload(String url, Map<String, File> files) {
        // A random UUID is the part boundary, so it is very unlikely to appear inside file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {// 商城加密通道：与 sendMallPostSSLRequest 同一证书库
                SSLSocketFactory factory = VolleySender.getSSLSocketFactory(AppAplication.getInstance(), "tclientprod", "kclientprod");
                // When no factory can be built, the connection keeps the platform's default SSL
                // setup.
                if (factory != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                }
            }
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            // setDoOutput lets the request carry a body, and the method is also set to POST
            // explicitly.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    StringBuilder head = new StringBuilder();
                    // Each part is --boundary and CRLF, a Content-Disposition naming the map key
                    // as field and the file's name, a generic octet-stream type, then a blank line
                    // before the raw bytes.
                    head.append(PREFIX).append(boundary).append(LINE_END);
                    head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    head.append("Content-Type: application/octet-stream").append(LINE_END);
                    head.append(LINE_END);
                    // Headers are encoded as UTF-8, so non-ASCII file names are sent as UTF-8
                    // bytes.
                    out.write(head.toString().getBytes("UTF-8"));
                    InputStream is = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // The CRLF after the file data ends the part before the next boundary.
                    out.write(LINE_END.getBytes());
                }
            }
            // The closing delimiter adds -- after the boundary; it is written even when files is
            // null or empty, giving a body with no parts.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
            out.flush();
            out.close();

            // getResponseCode sends the request. For a 4xx or 5xx status getInputStream would
            // throw, so the error stream is read and returned like a success body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
            }
            // A null error stream leaves the buffer empty, so "" may also mean an error reply
            // without a body.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 头像裁成圆形 */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The square side is the shorter edge, so 400x300 gives 300.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, size, size);
        canvas.drawARGB(0, 0, 0, 0);
        // A corner radius of half the side turns the rounded rectangle into a full circle, which
        // serves as the mask.
        canvas.drawRoundRect(rectF, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn and leaves the rest transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centers the crop: for 400x300, left is 50 and top is 0, so the source rectangle 50..350
        // by 0..300 fills the output.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), rectF, paint);
        return output;
    }
}
