package com.renvevio.problembank;

import android.app.Activity;

/** Detail of a curated problem; its screen comes with the problem-bank issue. */
public class ProductDetailActivity extends Activity {
}
