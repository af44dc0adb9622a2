/*
 * Shows a close button and one image per id in the SDK info list, and passes the tapped id to
 * GoogleIabManager before closing. onCreate finishes at once when the list is null or empty, so
 * the layout, image loader and rows are built only when there is something to show. Each image's
 * view id is the list value itself, which is how the click handler gets the value back.
 */
package com.galvanex.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galvanex.sdk.manager.GoogleIabManager;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.utils.Base64Utils;
import com.galvanex.sdk.utils.ResUtil;

public class GalvaNexCz extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int []list = SdkManager.getInstance().getSdkInfo().getFuQianList();
		if(list!=null && list.length>0) {
			setContentView(ResUtil.layout("qm_layout_cz"));
			initImageLoader();
			initView(list);
		}else {
			finish();
		}
	}

	private void initImageLoader() {
		// The image loader is a process-wide singleton, so init runs only the first time and a
		// config set earlier elsewhere is kept. The default options show a loading drawable while
		// fetching and cache images in memory.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(GalvaNexCz.this)
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
							.showImageOnLoading(ResUtil.drawable("qm_icon_loading"))
							.cacheInMemory(true)
							.build()).build();
			ImageLoader.getInstance().init(config);
		}
	}

	//初始化View
	private void initView(int[] idList) {
		findViewById(ResUtil.id("close_img")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TableLayout tableLayout = (TableLayout)findViewById(ResUtil.id("head_layout"));
		// This repeats the guard in onCreate, so the loop never runs on an empty list.
		if(idList!=null && idList.length>0) {
			int length = idList.length;
			// With columns at 1, i % columns is always 0, so every image starts a new row and gets
			// the 15 dp left margin; for example 3 ids give 3 rows of one image each. The 8 dp
			// branch applies only with more columns.
			int columns =1;
			int leftMargin =15;
			int width = 235;
			TableRow rowContainer=null;
			for (int i= 0;i<length;i++){
				int index=i%columns;
				if(index==0){
					rowContainer = new TableRow(this);
					TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rowParams.bottomMargin=ResUtil.dps(SdkManager.getInstance().appContext,8);
					rowContainer.setLayoutParams(rowParams);
					tableLayout.addView(rowContainer);

				}
				ImageView img = new ImageView(this);
				// The id carries the list value: the click handler reads it back with getId. Two
				// equal values in the list would give two views the same id.
				img.setId(idList[i]);
				TableRow.LayoutParams imgParams= new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (index==0){
					imgParams.leftMargin=ResUtil.dps(SdkManager.getInstance().appContext,leftMargin);
				}else {
					imgParams.leftMargin=ResUtil.dps(SdkManager.getInstance().appContext,8);
				}
				img.setLayoutParams(imgParams);
				// Width and height are changed on params that are already attached, and
				// setLayoutParams is called again so the new size takes effect.
				imgParams.width=ResUtil.dps(SdkManager.getInstance().appContext,width);
				imgParams.height=ResUtil.dps(SdkManager.getInstance().appContext,60);
				img.setLayoutParams(imgParams);

				// The URL joins a host decoded at run time, a fixed path and the id with a .png
				// suffix, so each id loads its own image.
				ImageLoader.getInstance().displayImage("https://" + Base64Utils.decodeToString("b3Blbi51cGpveWdhbWUuY29t") + "/static/google2/" + idList[i] + ".png", img);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped view's id is the list value set above, and the screen closes
						// right after it is passed on.
						GoogleIabManager.getInstance().onSelected(v.getId());
						finish();
					}
				});
				rowContainer.addView(img);
			}
		}

	}
}
