/*
 * Shows HomepageSearchBean entries as rows in a list widget, each with a background image, a name
 * and an address. getView inflates the row layout only when no recycled view is passed in, and
 * caches the views in a ViewHolder kept as the view's tag. updateListView swaps the list reference
 * and triggers a redraw.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.HomepageSearchBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 名称：HomepageSearch适配器
 */
public class HomepageSearchListBaseAdapter extends BaseAdapter {

	// 数据源
	private List<HomepageSearchBean> list;
	// 上下文
	private Context context;

	/** 默认构造 */
	public HomepageSearchListBaseAdapter(Context context,
			List<HomepageSearchBean> list) {
		// The list is kept by reference, so later changes the caller makes to it appear on the
		// next redraw.
		this.list = list;
		this.context = context;
	}

	/** 提供从外部更新数据的方法 */
	public void updateListView(List<HomepageSearchBean> list) {

		// 替换为新数据
		this.list = list;
		// 通知刷新UI
		notifyDataSetChanged();
	}

	/** 得到Item的总数 */
	@Override
	public int getCount() {
		// The list must not be null, because size() is called on it without a check.
		return list.size();
	}

	/** 返回Item的Bean数据 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/** 返回Item的id */
	@Override
	public long getItemId(int position) {
		// The id equals the position, so it does not follow an item when the list is reordered.
		return position;
	}

	/** 返回在position位置的Item将要展现的View */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// This branch runs only when the widget has no view to recycle.
		if (convertView == null) {

			// 新建自己的ViewHolder来缓存每一个控件
			holder = new ViewHolder();
			// 加载Item的布局文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_homepagesearch_listview, null);
			// 定位到自己布局文件中的控件
			holder.iv_bg = (ImageView) convertView
					.findViewById(R.id.item_homepagesearch_iv_bg);
			holder.tv_addr = (TextView) convertView
					.findViewById(R.id.item_homepagesearch_tv_addr);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_homepagesearch_tv_name);

			// 避免每次刷新都要重新new自己的ViewHolder
			convertView.setTag(holder);
		} else {

			// 如果缓存池中有ViewHolder的话，就从缓存池中取出来
			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL is HttpURL.IP with the bean's relative image path appended. Both texts are
		// reset on every call, so reused rows show current data only.
		xUtilsImageLoader.getInstance().display(holder.iv_bg,
				HttpURL.IP + list.get(position).getStr_ImagePath());
		holder.tv_addr.setText(list.get(position).getStr_addr());
		holder.tv_name.setText(list.get(position).getStr_name());

		return convertView;
	}

	/** 提供内部类来实例化自己的ViewHolder */
	public class ViewHolder {

		/** 此位置背景 */
		private ImageView iv_bg;
		/** 此位置名称 */
		private TextView tv_name;
		/** 此位置地址 */
		private TextView tv_addr;
	}
}
