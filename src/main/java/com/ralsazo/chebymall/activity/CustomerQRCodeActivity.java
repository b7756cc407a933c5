/*
 * Shows the signed-in user's avatar, name and referral code, and draws that code as a QR image.
 * The avatar URL comes from the "imageUrl" intent extra and is loaded asynchronously by
 * ImageLoader. The name comes from the application singleton. The code from SystemUtil is printed
 * as text and also encoded by ZXing into a square bit matrix, which is then copied pixel by pixel
 * into a bitmap.
 */
package com.ralsazo.chebymall.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.yangche.AppAplication;

/**
 * 我的二维码：显示头像（imageUrl）、用户名，以及推荐码生成的二维码。
 */
public class CustomerQRCodeActivity extends BaseActivity {

    /**
     * Edge length in pixels of both the encoded matrix and the bitmap. The copy loop below relies
     * on the two being exactly the same size.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_qrcode);
        TextView titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("我的二维码");
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView avatar = (ImageView) findViewById(R.id.qrcode_avatar);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), avatar, VolleyUtil.iconOptions);
        TextView name = (TextView) findViewById(R.id.qrcode_name);
        name.setText(AppAplication.getInstance().getUserName());

        // 推荐码
        String code = SystemUtil.getValidateCode(this);
        TextView codeView = (TextView) findViewById(R.id.qrcode_code);
        codeView.setText("推荐码：" + code);
        ImageView qrImage = (ImageView) findViewById(R.id.qrcode_image);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            // Each set module becomes a black pixel and each clear one a white pixel, so 480 × 480
            // = 230,400 setPixel calls fill the whole bitmap.
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
