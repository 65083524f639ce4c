/*
 * Loads the VIP offer list on a worker thread, shows it in a ListView and, on a tap, runs the
 * payment on a second worker thread. If the payment succeeds, that thread records the purchase on
 * the server and reads back the VIP record value. Both threads report only through handler, which
 * alone touches the views, vipPrices and the stored vipTime. vipType is the exception and is
 * written straight from the payment thread. The adapter and the item click both read the same
 * vipPrices field, so replacing it in handler changes both what is listed and what a tap pays for.
 */
package com.renvevio.alipay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.VipPrice;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.usercenter.CreditsSoapClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通会员: lists the VIP offers for the extras "from" and "fromDetail" (the screen and item that
 * sent the user here). A tapped offer goes to the payment SDK. Only a paid order is recorded on
 * the server, and "vipTime" is then taken from the server's VIP record, as MainActivity does.
 */
public class PayActivity extends Activity {

	/**
	 * Message codes for handler: MSG_PRICES carries the fetched list or null, MSG_PAID carries the
	 * vipTime string, and MSG_UNPAID carries nothing.
	 */
	private final static int MSG_PRICES = 1;
	private final static int MSG_PAID = 2;
	private final static int MSG_UNPAID = 3;

	private Context context;
	private ActionBar actionBar;
	private ListView priceList;
	private TextView tipText;
	/**
	 * Starts empty, so the list shows no rows until prices arrive. handler replaces the whole list
	 * and never edits it in place.
	 */
	private List<VipPrice> vipPrices = new ArrayList<VipPrice>();
	private PriceAdapter adapter;
	private String from;
	private String fromDetail;
	private String deviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.pay_main);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("开通会员");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		from = getIntent().getStringExtra("from");
		fromDetail = getIntent().getStringExtra("fromDetail");
		// The same device id goes with the price request and with the uploaded VIP record.
		deviceID = AppContext.getClientId(context);
		tipText = (TextView) findViewById(R.id.txt_pay_tip);
		priceList = (ListView) findViewById(R.id.list_vip_price);
		adapter = new PriceAdapter();
		priceList.setAdapter(adapter);
		priceList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes vipPrices directly, which works because the adapter shows
				// that list unfiltered and in order.
				pay(vipPrices.get(position));
			}
		});
		loadPrices();
	}

	// 获取会员价格列表
	private void loadPrices() {
		new Thread() {
			@Override
			public void run() {
				// Stays null when the request throws, so handler treats a failure the same as an
				// empty list.
				List<VipPrice> prices = null;
				try {
					prices = new CreditsSoapClient(context).getVipPriceListWithTag(deviceID, from, fromDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_PRICES, prices).sendToTarget();
			}
		}.start();
	}

	// 支付所选会员价格
	private void pay(final VipPrice price) {
		tipText.setText("正在支付…");
		new Thread() {
			@Override
			public void run() {
				String orderInfo = "vipPriceID=" + price.getId() + "&price=" + price.getNowPrice()
						+ "&from=" + from + "&fromDetail=" + fromDetail;
				// The boolean result is used right here, so the call runs on this worker thread
				// rather than the main one.
				boolean paid = new PayTask(PayActivity.this).pay(orderInfo);
				if (!paid) {
					handler.sendEmptyMessage(MSG_UNPAID);
					return;
				}
				// The offer's type is the membership edition TeacherProjectFragment checks ("2": 专属版).
				SharedPrefsManager.getInstance().saveString(context, "vipType", String.valueOf(price.getType()));
				// Stays empty if the upload or read-back is interrupted. handler then leaves the
				// previously stored vipTime unchanged.
				String vipTime = "";
				try {
					CreditsSoapClient client = new CreditsSoapClient(context);
					// The record is uploaded first and read back afterwards, so the value fetched
					// comes after this purchase was sent.
					client.upVipRecordInfo(deviceID, price.getId(), from, fromDetail);
					vipTime = client.getVipRecordInfo();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_PAID, vipTime).sendToTarget();
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRICES:
				List<VipPrice> prices = (List<VipPrice>) msg.obj;
				// Both a failed and an empty fetch show the network tip and keep the current list
				// and adapter as they were.
				if (prices == null || prices.isEmpty()) {
					tipText.setText("网速不大给力，请稍后再试");
				} else {
					vipPrices = prices;
					tipText.setText("请选择会员套餐");
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_PAID:
				String vipTime = (String) msg.obj;
				// Only a non-empty value overwrites the stored vipTime.
				if (!vipTime.equals("")) {
					SharedPrefsManager.getInstance().saveString(context, "vipTime", vipTime);
				}
				tipText.setText("支付成功");
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				break;
			case MSG_UNPAID:
				tipText.setText("支付未完成");
				Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private class PriceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows whichever list vipPrices currently points to, so
			// notifyDataSetChanged after a swap is enough.
			return vipPrices.size();
		}

		@Override
		public Object getItem(int position) {
			return vipPrices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as is; all three texts below are reset on every call,
				// so no stale offer shows through.
				convertView = LayoutInflater.from(context).inflate(R.layout.pay_price_item, parent, false);
			}
			VipPrice price = vipPrices.get(position);
			((TextView) convertView.findViewById(R.id.txt_price_descrip)).setText(price.getDescrip());
			((TextView) convertView.findViewById(R.id.txt_price_now)).setText("￥" + price.getNowPrice());
			((TextView) convertView.findViewById(R.id.txt_price_validtime)).setText(price.getValidtime() + "天");
			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The up arrow in the action bar closes this screen.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
