/*
 * Loops a fixed sequence of 44 drawable frames as an ImageView's background, advancing one frame
 * every 50 ms through a Runnable that reposts itself on a Handler. The handler, task and frame
 * index live on the shared instance, so playAnimation and removeAnimation must be called on the
 * same one. After removeAnimation the next playAnimation starts again from the first frame.
 */
package com.selrovex.frame.util;

import android.os.Handler;
import android.widget.ImageView;

import com.selrovex.frame.R;

public class AnimationUtil {

	private static AnimationUtil util;
	
	public static AnimationUtil getInstance(){
		if(util == null){
			util = new AnimationUtil();
		}
		return util;
	}
	
	/**
	 * Replaces the shared instance; a loop still running on the old instance keeps running,
	 * because only that instance's removeAnimation can cancel it.
	 */
	public static AnimationUtil  getNewInstance(){
		util = new AnimationUtil();
		return util;
	}
	
	
	
	private Handler mPlayHandler = new Handler();
	
	private Runnable playTask;	//用于播放的Runnable
	
	private int index = 0;	//动画赋值的index
	
	private int [] imageResArr ={
			R.mipmap.sp1,
			R.mipmap.sp2,
			R.mipmap.sp3,
			R.mipmap.sp4,
			R.mipmap.sp5,
			R.mipmap.sp6,
			R.mipmap.sp7,
			R.mipmap.sp8,
			R.mipmap.sp9,
			R.mipmap.sp10,
			R.mipmap.sp11,
			R.mipmap.sp12,
			R.mipmap.sp13,
			R.mipmap.sp14,
			R.mipmap.sp15,
			R.mipmap.sp16,
			R.mipmap.sp17,
			R.mipmap.sp18,
			R.mipmap.sp19,
			R.mipmap.sp20,
			R.mipmap.sp21,
			R.mipmap.sp22,
			R.mipmap.sp23,
			R.mipmap.sp24,
			R.mipmap.sp25,
			R.mipmap.sp26,
			R.mipmap.sp27,
			R.mipmap.sp28,
			R.mipmap.sp29,
			R.mipmap.sp30,
			R.mipmap.sp31,
			R.mipmap.sp32,
			R.mipmap.sp33,
			R.mipmap.sp34,
			R.mipmap.sp35,
			R.mipmap.sp36,
			R.mipmap.sp37,
			R.mipmap.sp38,
			R.mipmap.sp39,
			R.mipmap.sp40,
			R.mipmap.sp41,
			R.mipmap.sp42,
			R.mipmap.sp43,
			R.mipmap.sp44
			
			};
	
	
	public void playAnimation(ImageView imageView){
		startPlay(imageView, imageResArr);
	}
	
	private synchronized void play(final ImageView imageView,final int imgs[],final int frame){
		final int length=imgs.length;
		imageView.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(frame<length){
						imageView.setBackgroundResource(imgs[frame]);
						play(imageView,imgs,frame+1);
					}else{
						playAnimation(imageView);
					}
				}
				
			}, 50);
	}
	
	
	private void startPlay(final ImageView mPlayImage,final int imgs[]){
		final int length=imgs.length;
		
		// Calling playAnimation again while a task exists does nothing, so the loop is never
		// started twice.
		if(playTask == null){
			//removeAnimation后handler已释放，再次播放时重新创建
			if(mPlayHandler == null){
				mPlayHandler = new Handler();
			}
			playTask = new Runnable(){
				@Override
				public void run() {
					// The index wraps after the last frame: with 44 frames, index 43 goes back to
					// 0.
					if(index<length-1){
						index++;
					}else{
						index=0;
					}
					mPlayImage.setBackgroundResource(imgs[index]);
					mPlayHandler.postDelayed(playTask, 50);
				}
			};
			// Shows the current frame at once and schedules the first advance 50 ms later.
			mPlayImage.setBackgroundResource(imgs[index]);
			mPlayHandler.postDelayed(playTask, 50);
		}
	}
	
	
	public void removeAnimation(ImageView imageView){
		if(mPlayHandler != null){
			mPlayHandler.removeCallbacks(playTask);
			// Nulling the handler and task lets startPlay build fresh ones; resetting index
			// restarts at frame 0, and resource 0 clears the background.
			mPlayHandler = null;
			playTask = null;
			index = 0;
			imageView.setBackgroundResource(0);
		}
		
	}
	
}
