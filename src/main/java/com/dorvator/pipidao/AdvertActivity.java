/*
 * Full-screen activity that fetches adverts for the stored city and shows them in a paged carousel
 * with dot indicators. getHomePage empties the list and dots, then posts an index request. For
 * each entry in every element's AdvertisementList, it builds an ADVBean holding a Glide-loaded
 * ImageView, appends it to advPics and re-sets the pager adapter. AdvAdapter reports
 * Integer.MAX_VALUE pages and maps page p to advert p % count. The same advPics list drives the
 * pages, the dots and GuidePageChangeListener's highlighting. Tapping an advert opens its URL
 * through a VIEW intent.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.hyphenate.easeui.utils.GlideRound;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.bean.ADVBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.ControlScrollViewPager;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertActivity extends Activity implements View.OnClickListener {

    /**
     * This is the same list object that AdvAdapter holds, so additions here change the adapter's
     * count and the page mapping directly.
     */
    private List<ADVBean> advPics = new ArrayList<>();

    private ImageView close;
    private LinearLayout linearLayout;//小圆点容器
    private ControlScrollViewPager viewPager;

    private AdvAdapter advAdapter;
    /**
     * Holds one dot per advert, in advert order. It stays null until a reply yields at least one
     * advert.
     */
    private ImageView[] imageViews = null;
    /**
     * Scratch reference, reassigned for each dot while the indicator row is being built.
     */
    private ImageView imageView = null;

    public int size = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before this call, because Android rejects window
        // features requested after the content view is set.
        setContentView(R.layout.activity_advert);
        close = (ImageView) findViewById(R.id.advert_close);
        close.setOnClickListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.advert_ll_viewGroup);
        //窗口尺寸设为屏幕大小
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The 1.0 factor keeps the full display size, so a 1080x1920 display gives a 1080x1920
        // window.
        layoutParams.height = (int) (display.getHeight() * 1.0);
        layoutParams.width = (int) (display.getWidth() * 1.0);
        getWindow().setAttributes(layoutParams);
        viewPager = (ControlScrollViewPager) findViewById(R.id.advert_viewpager);
        // Swiping stays off until the parse loop adds a second advert.
        viewPager.setScrollable(false);
        // The adapter is created before the request so getHomePage finds it non-null. It shares
        // the advPics list rather than a copy.
        advAdapter = new AdvAdapter(advPics, AdvertActivity.this);
        getHomePage(HttpURL.getHomePage, MySharedPreferencesUtils.getCity());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {//此方法在ui线程运行
            super.handleMessage(msg);
        }
    };

    private void getHomePage(String url, final String city) {
        // Clearing the adverts and removing the dots first means repeated calls rebuild from empty
        // instead of appending to old content.
        advPics.clear();
        if (advAdapter != null) {
            advAdapter.notifyDataSetChanged();
        }
        linearLayout.removeAllViews();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "index");
        params.addQueryStringParameter("city", city);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000); //超时
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.i("banner", "Banner广告滚动条获取数据为" + json);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // This reply uses the key "realuts". A value of "9" shows a failure toast, and
                    // anything else must parse as an array.
                    String realuts = jsonObj.getString("realuts");
                    if (!"9".equals(realuts)) {
                        JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                        for (int i = 0; i < realutsArray.length(); i++) {
                            JSONObject infoJsonObject = new JSONObject(realutsArray.get(i).toString());
                            // Adverts from all elements are flattened into advPics in reply order.
                            // For example, elements holding 2 and 3 adverts give 5 pages.
                            JSONArray advertisementJsonArray = infoJsonObject.getJSONArray("AdvertisementList");
                            for (int j = 0; j < advertisementJsonArray.length(); j++) {
                                JSONObject advJsonObject = new JSONObject(advertisementJsonArray.get(j).toString());
                                ADVBean advBean = new ADVBean();
                                advBean.setId(advJsonObject.getString("ID"));
                                advBean.setImagepath(advJsonObject.getString("IMAGEPATH"));
                                advBean.setUrl(advJsonObject.getString("URL"));
                                ImageView imageView = new ImageView(AdvertActivity.this);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                /**
                                 *给ImageView设置图片
                                 */
                                if (Util.isOnMainThread()) {// 激活图片加载机制
                                    // Glide loads only on the main thread. Otherwise the ImageView
                                    // is still added, but with no picture.
                                    Glide.with(AdvertActivity.this).load(HttpURL.IP + advJsonObject.getString("IMAGEPATH"))
                                            .transform(new GlideRound(AdvertActivity.this, 8)).into(imageView);
                                }
                                advBean.setView(imageView);
                                advPics.add(advBean);
                                // With a single advert the pager stays locked. The second advert
                                // unlocks it.
                                if (advPics.size() > 1) {
                                    viewPager.setScrollable(true);
                                }
                                // The adapter is set again after every advert, so the pager
                                // rebuilds with the growing count each time.
                                viewPager.setAdapter(advAdapter);
                            }
                        }
                    } else {
                        ToastUtil.showlong(AdvertActivity.this, "操作失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Dots are built after parsing, even if a JSON error stopped it partway, so their
                // number matches whatever adverts were added. Each dot is 20x20 with a 10-pixel
                // left margin. Dot 0 uses banner_1 and the rest use banner_2.
                if (advPics.size() > 0) {
                    imageViews = new ImageView[advPics.size()];
                    // 广告栏的小圆点图标
                    for (int i = 0; i < advPics.size(); i++) {
                        imageView = new ImageView(AdvertActivity.this);
                        // 设置小圆点imageview的参数
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                20, 20);
                        lParams.setMargins(10, 0, 0, 0);
                        imageView.setLayoutParams(lParams);
                        imageViews[i] = imageView;
                        if (i == 0) {
                            // 默认选中第一张图片
                            imageViews[i].setBackgroundResource(R.drawable.banner_1);
                        } else {
                            imageViews[i].setBackgroundResource(R.drawable.banner_2);
                        }
                        // 将小圆点添加到容器中
                        linearLayout.addView(imageViews[i]);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures show the shared failure string. The list and dots stay empty
                // from the clearing at the start.
                ToastUtil.showlong(AdvertActivity.this, getResources().getString(R.string.toast_fail));
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advert_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Util.isOnMainThread()) {// 禁止图片加载机制
            // Pauses Glide requests tied to the application context once the activity is
            // destroyed.
            Glide.with(getApplicationContext()).pauseRequests();
        }
    }

    public class AdvAdapter extends PagerAdapter {

        private List<ADVBean> viewAdvBeans;
        private Context context;

        private AdvAdapter(List<ADVBean> viewAdvBeans, Context context) {
            this.viewAdvBeans = viewAdvBeans;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Page p shows advert p % size, so with 3 adverts, page 7 shows advert 1.
            return Integer.MAX_VALUE; // 设置成最大，使用户看不到边界
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Pages with the same remainder share one view, so it stays while a page within the
            // offscreen limit of the current one shows it again.
            int shift = ((position - viewPager.getCurrentItem()) % viewAdvBeans.size() + viewAdvBeans.size()) % viewAdvBeans.size();
            // Example with 4 adverts, offscreen limit 1 and current page 5: destroying page 3
            // gives shift 2, which lies between 1 and 3, so the view is removed. Destroying page 4
            // gives shift 3, so advert 0 stays attached.
            if (shift > viewPager.getOffscreenPageLimit() && shift < viewAdvBeans.size() - viewPager.getOffscreenPageLimit()) {
                ((ViewGroup) container).removeView(viewAdvBeans.get(position % viewAdvBeans.size()).getView());
            }
        }

        /**
         * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            // Several pages share one ImageView per advert, and adding a view that already has a
            // parent throws. Detaching it first lets the same view be re-added.
            if (container != null) {
                ((ViewGroup) container).removeView(viewAdvBeans.get(position % viewAdvBeans.size()).getView());
            }
            ((ViewGroup) container).addView(viewAdvBeans.get(position % viewAdvBeans.size()).getView());
            // The listener is replaced on each instantiation, so the shared view always opens the
            // URL for the most recently instantiated page position.
            viewAdvBeans.get(position % viewAdvBeans.size()).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "http://" + viewAdvBeans.get(position % viewAdvBeans.size ()).getUrl();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            // The page key is the view itself, which isViewFromObject matches by identity.
            return viewAdvBeans.get(position % viewAdvBeans.size()).getView();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // imageViews is null until the first dots are built, and this check keeps that case
            // out. The loop lights dot position % count and resets the rest: with 4 adverts, page 10
            // lights dot 2.
            if (advPics.size() > 0) {
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[position % imageViews.length].setBackgroundResource(R.drawable.banner_1);
                    if (position % imageViews.length != i) {
                        imageViews[i].setBackgroundResource(R.drawable.banner_2);
                    }
                }
            }
        }
    }

}
