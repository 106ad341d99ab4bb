/*
 * Keeps a frame layout at a fixed width-to-height ratio, read from the aspectRatio style attribute
 * with 1.3333 as the default. While measuring, whichever dimension the parent fixes exactly drives
 * the other, which is then forced to an exact size before normal frame measurement. With the ratio
 * disabled, or with neither dimension exact, it measures like a plain FrameLayout.
 */
package com.brimeren.layoutHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brimeren.copilotwear.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {
  private float aspectRatio;
  private Boolean isFixedRatioEnabled = true;
  
  public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }
  
  private void init(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
    aspectRatio = a.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, 1.3333f);
    a.recycle();
  }
  
  public void setIsFixedRatioEnabled(Boolean isFixedRatioEnabled)
  {
	  this.isFixedRatioEnabled = isFixedRatioEnabled;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  
	  if (isFixedRatioEnabled)
	  {
		  int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);    
		  int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		  int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		  int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		  boolean adaptWidth = false;
		  if (heightMode == View.MeasureSpec.EXACTLY) {
		      // When height is exact, width drives only if it is also exact and non-zero;
		      // otherwise width is derived from height.
		      if (widthMode == View.MeasureSpec.EXACTLY && widthSize != 0) {
		          // width fixed, adapt height
		          adaptWidth = false;
		      } else {
		          adaptWidth = true;
		      }
		  } else if (widthMode == View.MeasureSpec.EXACTLY) {
		      // width fixed, adapt height
		      adaptWidth = false;
		  } else {
		      // no dimension fixed
		      super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		      return;
		  }
		
		  if (adaptWidth) {
		      // The cast truncates: height 300 at 1.3333 gives 399.99, so width 399.
		      int adaptedWidthSize = (int) (heightSize * aspectRatio);
		      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(adaptedWidthSize, View.MeasureSpec.EXACTLY); 
		  } else {
		      // Width 400 at 1.3333 gives 300.0075, so height 300.
		      int adaptedHeightSize = (int) (widthSize / aspectRatio);
		      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(adaptedHeightSize, View.MeasureSpec.EXACTLY);
		  }
		  super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	  }
	  else
	  {
		  super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	  }
  }
}
