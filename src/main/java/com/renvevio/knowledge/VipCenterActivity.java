/*
 * Identical to ArticleDetailActivity; it inherits everything and adds nothing.
 */
package com.renvevio.knowledge;

public class VipCenterActivity extends ArticleDetailActivity {
}
