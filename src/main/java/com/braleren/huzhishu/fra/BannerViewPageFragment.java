/*
 * Runs an auto-advancing image carousel inside a host view passed to initBanner. initViewPager
 * builds one clickable page per banner, each loading its image over a placeholder and opening
 * WebViewActivity with the banner's name and URL, then attaches the adapter and one indicator dot
 * per page. onStart schedules ScrollTask, which advances currentIndex on a background thread and
 * posts to the handler so the pager moves on the main thread; onPageSelected keeps currentIndex
 * and the dots in step with manual swipes. initBanner must come before initViewPager, since the
 * pager and dots are looked up in that view.
 */
package com.braleren.huzhishu.fra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braleren.huzhishu.BaseFragment;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.activity.WebViewActivity;
import com.braleren.huzhishu.adapter.BannerViewPagerAdapter;
import com.braleren.huzhishu.bean.Banner;
import com.braleren.huzhishu.utils.PXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;

public class BannerViewPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
	/**
	 * banner布局写在一个fragment中
	 * 适用于一个页面有多个轮播图
	 * @param v
	 */
	public void initBanner(View v) {
		// Stores the container view; initViewPager and initDots search it for the pager and the
		// dot row.
		this.v = v;
	}
	private ArrayList<Banner> adList;// 广告列表
	private View v;
	public ViewPager vp;
	public List<View> views;
	public ImageView[] dots;
	public int currentIndex;
	public BannerViewPagerAdapter vpAdapter;
	public Bitmap defaultBitmap;
	/**
	 * Read only when onStart schedules the task, so a change takes effect from the next onStart.
	 */
	public int interval = 5;//自动轮播时间间隔，单位秒
	/**
	 * Index of the dot currently disabled; setCurrentDot re-enables it before disabling the new
	 * one.
	 */
	private int oldPosition = 0;   

    public ScheduledExecutorService scheduledExecutorService;
    
    public void initViewPager(ArrayList<Banner> bannerList) {
		if (bannerList != null) {
			this.adList = bannerList;
			FragmentActivity activity = this.getActivity();
			// Returns before building pages when the fragment is detached, since inflating and
			// image loading need the activity.
			if (activity==null) {
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(this.getActivity());
			views = new ArrayList<View>();
			FinalBitmap fb = FinalBitmap.create(this.getActivity());
			for (int i = 0; i < bannerList.size(); i++) {
				View view = inflater.inflate(R.layout.banner_imageview, null);
				ImageView iv = (ImageView) view.findViewById(R.id.bafei_viewpager_iv);
				
				String coverUrl = bannerList.get(i).getCode();//图片地址
				final String adsUrl = bannerList.get(i).getUrl();//广告地址
				final String adsName = bannerList.get(i).getName();//广告名称
				
				// The placeholder is decoded once and shared by all pages and by later calls.
				if (defaultBitmap == null) {
					defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_default);
				}
				fb.display(iv, coverUrl, defaultBitmap);
				view.setTag(i);
				//设置广告监听事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("title", adsName);
						intent.putExtra("url", adsUrl);
						startActivity(intent);
					}
				});
				views.add(view);
			}

			vpAdapter = new BannerViewPagerAdapter(views);

			vp = (ViewPager) v.findViewById(R.id.bafei_viewpager);
			vp.setAdapter(vpAdapter);
			vp.setOnPageChangeListener(this);
			// 初始化底部小点
			initDots(v);
		}
	}
    
	private void initDots(View v) {
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.bafei_ll_dot);

		// One dot per page; the current page's dot is the disabled one and all others stay
		// enabled.
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PXUtil.dp2px(getActivity(), 10),PXUtil.dp2px(getActivity(), 10));
			params.setMargins(0,0,PXUtil.dp2px(getActivity(), 15),0);
			iv.setBackgroundResource(R.drawable.banner_page_indicator_bg);
			iv.setLayoutParams(params);// 创建一个宽高均为10 的布局

			iv.setEnabled(true);
			ll.addView(iv);
			dots[i] = iv;
		}
		// 标记当前页的小点
		dots[currentIndex].setEnabled(false);
	}
    

    /**     
     * 当新的页面被选中时调用     
     */    
	@Override
	public void onPageSelected(int position) {
		// Syncing currentIndex on a manual swipe makes the next automatic step continue from the
		// page the user chose.
		if (adList != null) {
			currentIndex= position;
			setCurrentDot(position);
		}
	}
    
    
    
    
    /**   
    * 设置当前的小点的位置 
    */   
    private void setCurrentDot(int position) {   
        // oldPosition starts at 0, matching the dot disabled in initDots while currentIndex is 0.
        dots[oldPosition].setEnabled(true);  
        dots[position].setEnabled(false);   
        oldPosition = position;   
    }    

    /**     
     * 当滑动游览状态改变时调用     
     */     
    @Override     
    public void onPageScrollStateChanged(int arg0) {    
    }    

    /**     
     * 当前页面被滑动时调用     
     */     
    @Override     
    public void onPageScrolled(int arg0, float arg1, int arg2) {     
    }   
    
    /**
     * Runs on the main thread, where the pager may be changed; the message carries no data and
     * only triggers a smooth scroll to currentIndex.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
           vp.setCurrentItem(currentIndex, true);
        }
     };
     
    /**
     * 实现定时轮播功能
     */
    @Override 
    public void onStart() {
     //每隔interval秒切换一次图片
     scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
     // Each onStart builds a fresh executor because onStop shuts the previous one down and a
     // shut-down executor accepts no new tasks; the first advance comes after 1 second, then every
     // interval seconds.
     scheduledExecutorService.scheduleAtFixedRate(
             new ScrollTask(), 
             1,
             interval, 
             TimeUnit.SECONDS);
     super.onStart();
    }
    
   /**
    * 结束定时轮播
    */
    @Override     
    public void onStop() {  
     //当Activity不可见的时候停止切换
    scheduledExecutorService.shutdown();
     super.onStop();
    }
    
   /**
    * ScrollTask 换图动作
    *
    */ 
    private class ScrollTask implements Runnable {  
    	@Override
    	public void run() {  
    		// Locks on the pager while currentIndex is advanced from the scheduler thread.
    		synchronized (vp) {  
	    	      if (adList != null) {
	    	    	  // Wraps around: with 3 banners, index 2 becomes (2 + 1) % 3 = 0, returning
	    	    	  // to the first page.
	    	    	  currentIndex = (currentIndex + 1) % adList.size();
	    	    	  handler.obtainMessage().sendToTarget();  
	    	      }
			}  
    	}  
    }  
}
