/*
 * Binds a list of RecommendinfoList records to rows that show a title and an index picture.
 * getView reuses inflated rows through a LatestArticleHolder kept in the view tag. It builds each
 * picture address by prefixing the item's relative path with the configured severArticleIndexPic
 * base, then hands the address to FinalBitmap for loading.
 */
package com.renvevio.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.tools.ConnectionUtils;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

public class LatestArticleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference rather than copied, so getCount and getView always read the caller's list
	 * as it is at that moment.
	 */
	private List<RecommendinfoList> articles;
	private String imageUrl;

	public LatestArticleAdapter(List<RecommendinfoList> articles, Context context) {
		this.articles = articles;
		this.context = context;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestArticleHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_latest_article_item, null);
			holder = new LatestArticleHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_new_article);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_new_article);
			convertView.setTag(holder);
		}
		else {
			holder = (LatestArticleHolder) convertView.getTag();
		}
		RecommendinfoList latestArticle = articles.get(position);
		holder.textView.setText(latestArticle.getRititle() + "\n");
		String urlPath = latestArticle.getRiIndexPic();
		FinalBitmap imageLoader = FinalBitmap.create(context);
		// An item without a picture path gets a cleared image, so a recycled row never keeps the
		// picture of the row it showed before.
		if (urlPath != null && !urlPath.equals("")) {
			String serverPath = ConnectionUtils.getConfig(context).getProperty("severArticleIndexPic");
			imageUrl = serverPath + urlPath;

			imageLoader.display(holder.imageView, imageUrl);
		}
		else {
			holder.imageView.setImageBitmap(null);
		}
		return convertView;
	}

	// 最新文章条目的持有者
	class LatestArticleHolder {
		public TextView textView;
		public ImageView imageView;
	}
}
