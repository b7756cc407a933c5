// A stand-in for libzxing's BaseActivity: the plain activity its screens extend.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
