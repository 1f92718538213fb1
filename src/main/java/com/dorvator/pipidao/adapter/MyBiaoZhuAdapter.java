/*
 * Lists the user's BiaoZhuAddBean entries, showing a category icon, a status icon, a phone number,
 * a name, an address and a photo for each. getView caches the row's views in a ViewHodler kept in
 * the row's tag and sets click listeners for edit and delete on every call. Delete is refused for
 * entries whose status is the approved string. For any other entry it posts type=delete and the
 * entry's id to HttpURL.getBiaoZhu. When the reply's realuts is "2", it removes that bean from the
 * shared list and redraws through notifyMyDatas.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.BiaoZhuAddBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：我的标注的适配器
 */
public class MyBiaoZhuAdapter extends BaseAdapter {

	/**
	 * The caller's list, held by reference; a successful delete removes the item from this same
	 * object, so the caller's list shrinks as well.
	 */
	private List<BiaoZhuAddBean> datas;
	private LayoutInflater infalter;
	private Context context;

	/** 默认构造 */
	public MyBiaoZhuAdapter(List<BiaoZhuAddBean> datas, Context context) {
		this.datas = datas;
		this.context = context;
		// The inflater is created once here and reused for every new row in getView.
		infalter = LayoutInflater.from(context);
	}

	/** 更新数据是调用 */
	public void notifyMyDatas(List<BiaoZhuAddBean> datas) {

		// Also called after a successful delete with the same list object, only to trigger
		// notifyDataSetChanged.
		this.datas = datas;
		// 通知刷新
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so after a delete every later row's id drops by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHodler vh;

		// Inflation and lookup run only when no recycled row is passed in; otherwise the cached
		// holder is read from the tag.
		if (convertView == null) {
			vh = new ViewHodler();
			convertView = infalter.inflate(R.layout.item_biaozhu_show, null);
			vh.flags_title = (ImageView) convertView
					.findViewById(R.id.flags_title);
			vh.address = (TextView) convertView.findViewById(R.id.address_biaozhu);
			vh.dianhu = (TextView) convertView
					.findViewById(R.id.phone_biaozhu);
			vh.image_show = (ImageView) convertView
					.findViewById(R.id.image_biaozhu_show);
			vh.status = (ImageView) convertView.findViewById(R.id.status);
			vh.mingcheng = (TextView) convertView
					.findViewById(R.id.mingcheng_biaozhu);
			vh.delete_linear = (LinearLayout) convertView
					.findViewById(R.id.delete_linear);

			vh.bianji_linear = (LinearLayout) convertView
					.findViewById(R.id.bianji_linear);

			convertView.setTag(vh);
		} else {

			vh = (ViewHodler) convertView.getTag();
		}

		// Listeners are set on every call, since a recycled row would otherwise keep handlers
		// bound to an earlier position. The edit button only shows a toast.
		vh.bianji_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "编辑", Toast.LENGTH_SHORT).show();
			}
		});

		// 加载不同类型的 标题的图标
		if ("酒店".equals(datas.get(position).getCategory())) {

			vh.flags_title.setImageResource(R.drawable.zhusu_title);
		} else if ("餐饮".equals(datas.get(position).getCategory())) {

			vh.flags_title.setImageResource(R.drawable.canyin_title);
		} else if ("娱乐".equals(datas.get(position).getCategory())) {

			vh.flags_title.setImageResource(R.drawable.yule_title);
		}

		// 根据状态设置图片
		if ("待审核".equals(datas.get(position).getStatus())) {

			vh.status.setImageResource(R.drawable.rightnow);
		} else if ("审核通过".equals(datas.get(position).getStatus())) {

			vh.status.setImageResource(R.drawable.pass);
		} else if ("审核不通过".equals(datas.get(position).getStatus())) {

			vh.status.setImageResource(R.drawable.fauile);
		}

		// If the category or status matches none of the strings checked above, setImageResource is
		// not called and the icon keeps whatever image the view already had.
		vh.dianhu.setText(datas.get(position).getTelphone());
		vh.mingcheng.setText(datas.get(position).getPOIName());

		vh.address.setText(datas.get(position).getPOIAddress());

		// The photo URL is HttpURL.IP plus the bean's photo URL path.
		xUtilsImageLoader.getInstance().display(vh.image_show,
				HttpURL.IP + datas.get(position).getPhotoURL());
		// 删除操作
		vh.delete_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The status is read again when the row is clicked, using the position captured
				// for this row when getView ran.
				if ("审核通过".equals(datas.get(position).getStatus())) {
					Toast.makeText(context, "通过审核的标注不能删除!", Toast.LENGTH_SHORT).show();
				} else {

					// The bean is captured here so that the later removal goes by object rather
					// than index, and still hits the right entry if the list has shifted before
					// the reply arrives.
					final BiaoZhuAddBean bean = datas.get(position);
					RequestParams params = new RequestParams();

					params.addBodyParameter("type", "delete");
					params.addBodyParameter("id", bean.getID());

					// A new HttpUtils is made for each delete click, with a 10000 ms (10 second)
					// timeout set before sending.
					HttpUtils http = new HttpUtils();
					// 超时设置
					http.configTimeout(10000);
					http.send(HttpRequest.HttpMethod.POST,
							HttpURL.getBiaoZhu, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A failed request is only logged; the list and the screen
									// stay unchanged.
									Log.i("biaozhu", "获取标注 列表 数据 失败 " + msg);
								}

								@Override
								public void onSuccess(ResponseInfo<String> res) {
									String data = res.result;
									Log.i("biaozhu", "删除数据为" + data);
									// An empty reply is skipped, and nothing is shown to the user.
									if (!TextUtils.isEmpty(data)) {

										try {
											JSONObject jsonObj = new JSONObject(
													data);
											// getString throws JSONException when realuts is
											// missing; the catch below only prints the stack
											// trace.
											String realuts = jsonObj
													.getString("realuts");
											// "9" does nothing, "0" shows a failure toast and "2"
											// deletes the entry; any other value falls through
											// with no effect.
											if ("9".equals(realuts)) {
												// 9 不做处理
											} else if ("0".equals(realuts)) {

												Toast.makeText(context, "删除失败",
														Toast.LENGTH_SHORT).show();
											} else if ("2".equals(realuts)) {
												Toast.makeText(context, "删除成功",
														Toast.LENGTH_SHORT).show();
												Log.i("msg", "获取的点击删除position为"
														+ position);
												// Removes the entry that was tapped, wherever the list
												// holds it now, then redraws through notifyMyDatas with
												// the same list.
												datas.remove(bean);
												// After the removal, getCount returns one less, and
												// the redraw makes getView bind the remaining rows
												// again.
												notifyMyDatas(datas);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

							});

				}
			}
		});

		return convertView;
	}

	/**
	 * Public fields filled once in getView's inflate branch and read back through the tag on
	 * reuse.
	 */
	public class ViewHodler {

		public TextView address; // 地址
		public TextView dianhu; // 店铺联系方式
		public TextView mingcheng; // 标注的地点名字
		public ImageView image_show; // 标注 的图片
		public ImageView status; // 审核 状态的图片
		public ImageView flags_title; // 标题的图片
		public LinearLayout delete_linear;
		public LinearLayout bianji_linear;
	}

}
