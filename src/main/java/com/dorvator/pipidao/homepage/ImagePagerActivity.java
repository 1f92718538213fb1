/*
 * Pages through full-screen images given as addresses, starting at a chosen one; each page is an
 * ImageView created on demand, loaded through the shared image loader, and closes the screen when
 * tapped.
 */
package com.dorvator.pipidao.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

/**
 * 全屏浏览图片：extra "universalimageloader.IMAGES" 为图片的完整地址，
 * "universalimageloader.IMAGE_POSITION" 为先显示的一张。点击图片返回。
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);
		final String[] images = getIntent().getStringArrayExtra("universalimageloader.IMAGES");
		ViewPager viewPager = (ViewPager) findViewById(R.id.imagepager_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing image array gives an empty pager instead of a crash.
				return images == null ? 0 : images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				xUtilsImageLoader.getInstance().display(imageView, images[position]);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The position defaults to 0, and ViewPager clamps an out-of-range position to the nearest
		// existing page.
		viewPager.setCurrentItem(getIntent().getIntExtra("universalimageloader.IMAGE_POSITION", 0));
	}
}
