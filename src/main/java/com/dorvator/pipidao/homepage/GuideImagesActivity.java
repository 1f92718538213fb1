/*
 * Shows the guide's photos in a grid and opens a full-screen pager at the tapped photo. onCreate
 * takes the relative paths passed under "listimage" and builds absolute URLs by prefixing
 * HttpURL.IP. The relative list goes to the grid adapter and the absolute array goes to the pager,
 * both in the same order.
 */
package com.dorvator.pipidao.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.MyTravlesGridViewBaseAdapter;
import com.dorvator.pipidao.common.HttpURL;

import java.util.ArrayList;
import java.util.List;

public class GuideImagesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	private final static String TAG = "GuideImagesActivity";
	
	private GridView gridView;
	private Button btn_back;
	private MyTravlesGridViewBaseAdapter myTravlesGridViewBaseAdapter;
	private List<String> list_images = new ArrayList<String>();

	/**
	 * Absolute image URLs, index-aligned with list_images so that a grid position picks the
	 * matching URL.
	 */
	private String[] imagesUrl = new String[]{};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guideimages);
		// The starting intent must carry "listimage". An empty list gives an empty grid and an
		// empty URL array.
		list_images = getIntent().getExtras().getStringArrayList("listimage");
		imagesUrl = new String[list_images.size()];
		for(int i=0; i<list_images.size(); i++)
		{
			imagesUrl[i] = HttpURL.IP+list_images.get(i);
		}
		initView();
	}

	private void initView() 
	{
		btn_back = (Button)this.findViewById(R.id.guideimages_btn_back);
		btn_back.setOnClickListener(this);
		myTravlesGridViewBaseAdapter = new MyTravlesGridViewBaseAdapter(GuideImagesActivity.this, list_images);
		gridView = (GridView)this.findViewById(R.id.guideimages_gridview);
		gridView.setAdapter(myTravlesGridViewBaseAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.guideimages_btn_back://返回
			Log.e(TAG, "guideimages_btn_back");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		switch (parent.getId()) 
		{
		case R.id.guideimages_gridview:
			Intent intent = new Intent(GuideImagesActivity.this, ImagePagerActivity.class);
			// The pager gets every URL plus the tapped index, so it can page through all the
			// photos starting from the one tapped.
			intent.putExtra("universalimageloader.IMAGES", imagesUrl);
			intent.putExtra("universalimageloader.IMAGE_POSITION", position);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
