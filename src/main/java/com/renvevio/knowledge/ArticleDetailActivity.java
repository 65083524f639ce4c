package com.renvevio.knowledge;

import android.app.Activity;

/** An article's detail; its screen comes with the knowledge issue. */
public class ArticleDetailActivity extends Activity {
}
