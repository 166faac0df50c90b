/*
 * Shows memory figures on a screen built from a layout: a title, total, free and used sizes in
 * readable units, and two bars that split part of the screen width between used and free space.
 * One shared instance is made when the class loads. getInstance passes the activity to setActivity
 * and returns that instance. setup reads totalMem, freeMem and title, so the setters must be
 * called before it runs.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MemDisplayContent extends BaseContent
{
	
	private static MemDisplayContent instance;
	private long totalMem,freeMem;
	private String title;
	static
	{
		instance=new MemDisplayContent();
	}
	
	public static MemDisplayContent getInstance(Activity hostReference)
	{
		setActivity(hostReference);	
		return instance;
	}
	
	
	protected void setup()
	{
		setContentView(R.layout.layout_memdisplay,R.id.memdisplay_base);
					
		TextView titleText=(TextView)findViewById(R.id.memdisplay_title);		
		titleText.setText(title);
		
		TextView totalValText=(TextView)findViewById(R.id.memdisplay_total_value);		
		totalValText.setText(formatSize(totalMem));
				
		TextView freeValText=(TextView)findViewById(R.id.memdisplay_free_value);		
		freeValText.setText(formatSize(freeMem));
		
		TextView usedValText=(TextView)findViewById(R.id.memdisplay_used_value);
		usedValText.setText(formatSize(totalMem-freeMem));
						
		// The two bars together take 70% of maxX; for example, a maxX of 1000 gives 700.
		int maxBarWidth=(int)(0.7*maxX);
				
		// freeBarWidth holds the free share of the bar; maxBarWidth then keeps the used share
		int freeBarWidth=(int)((double)maxBarWidth*freeMem/totalMem);	
		// With 700 and free memory at a quarter of the total, the free bar is 175 and the used bar
		// is 525.
		maxBarWidth-=freeBarWidth;	
						
		ImageView usedSpaceImg=(ImageView)findViewById(R.id.memdisplay_used_space);
		// Both bars have a fixed height of 50, and FIT_XY stretches each image to its bar size.
		usedSpaceImg.setMinimumHeight(50);	
		usedSpaceImg.setMaxHeight(50);
		usedSpaceImg.setMinimumWidth(maxBarWidth);
		usedSpaceImg.setMaxWidth(maxBarWidth);
		usedSpaceImg.setScaleType(ImageView.ScaleType.FIT_XY);
		
		ImageView freeSpaceImg=(ImageView)findViewById(R.id.memdisplay_free_space);
		freeSpaceImg.setMinimumHeight(50);	
		freeSpaceImg.setMaxHeight(50);
		freeSpaceImg.setMinimumWidth(freeBarWidth);
		freeSpaceImg.setMaxWidth(freeBarWidth);
		freeSpaceImg.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
	
	}
	
	public void setTotalMem(long total)
	{
		this.totalMem=total;
	
	}
	
	public void setFreeMem(long free)
	{
		this.freeMem=free;
	
	}
	
	
	public void setTitle(String t)
	{
		title=t;
	}
	
	
	/**
	 * Divides by 1024 at most three times, so GB is the largest unit; 1536 gives "1.5 KB", and
	 * values under 1024 get no unit.
	 */
	private String formatSize( long size ) 
    {   
    	 String memSizeUnit = null;
         float memSizeValue = size;
         if( memSizeValue >= 1024 ) 
         {
             memSizeUnit = " KB";
             memSizeValue = memSizeValue / 1024;

             if( memSizeValue >= 1024 ) 
             {
                 memSizeUnit = " MB";
                 memSizeValue = memSizeValue / 1024;

                 if( memSizeValue >= 1024 ) 
                 {

                     memSizeUnit = " GB";
                     memSizeValue = memSizeValue / 1024;

                 }
             }
         }


         // "#.##" shows at most two decimals and drops trailing zeros.
         DecimalFormat twoDForm = new DecimalFormat("#.##");
         StringBuilder resultBuffer = new StringBuilder(twoDForm.format(memSizeValue));

         if( memSizeUnit != null ) 
         {
             resultBuffer.append(memSizeUnit);
         }

         return resultBuffer.toString();


     }   
}
