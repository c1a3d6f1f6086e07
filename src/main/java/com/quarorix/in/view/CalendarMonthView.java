/*
 * Shows one calendar month as a card with two faces, the month grid (monthLayout with its
 * eventLayer) and an image face (imageLayout), and flips between them with a two-stage 3D
 * rotation. onFinishInflate finds the child views and sizes the grid rows from the screen width,
 * while onMeasure fixes the card height from the width it is given. flipToImage and flipToMonth
 * set showingImage first, then turn the outgoing face until it is edge-on, and from its end
 * listener hide it and turn the incoming face in. Detach callbacks set the detached flag and call
 * refreshLayout, which drops running animations and snaps the faces to match showingImage, so an
 * interrupted flip still ends on the right face.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.ViewIds;
import com.quarorix.in.entity.CalendarDayRender;
import com.quarorix.in.entity.CalendarWeekRender;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.CalendarMonthAdapter.CalendarMonthItem;
import com.quarorix.in.view.CalendarView.CalendarView;
import com.quarorix.in.view.CalendarView.FlipAnimation;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日历的一个月
 */
public class CalendarMonthView extends FrameLayout {
	/**
	 * Month grid face; visible together with eventLayer when showingImage is false.
	 */
	private View monthLayout;
	private View imageLayout;
	private CalendarView calendarView;
	private TextView titleView;
	/**
	 * Month bound to this card; updateTitle reads its day adapter and month time. It stays null
	 * until setCalendarDisplayMonth is called.
	 */
	private CalendarMonthItem calendarDisplayMonth;
	/**
	 * Created lazily by updateTitle and reused after that.
	 */
	private SimpleDateFormat dateFormat;
	private int index;
	/**
	 * Face the card should end on; it is set before any animation starts so that refreshLayout can
	 * restore it at any point.
	 */
	private boolean showingImage;
	private View eventLayer;
	
	public CalendarMonthView(Context context) {
		super(context);
	}
	
	/**
	 * Clears any flip in progress on both faces, which also drops the kept fillAfter rotation and
	 * its pending end listener, then sets visibility straight from showingImage. The views found
	 * in onFinishInflate must already exist.
	 */
	public void refreshLayout(){
		monthLayout.clearAnimation();
		imageLayout.clearAnimation();
		if(showingImage){
			showImageLayout();
		} else {
			showMonthLayout();
		}
	}

    /**
     * 翻转到图片层显示
     */
	public void flipToImage() {
		// The flag and title are updated before the animation, so a detach in mid-flip still
		// resolves to the image face.
		showingImage = true;
		updateTitle();
		// Rotation pivots on the card centre; the values are captured once and reused by both
		// stages.
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		// The event layer is hidden at the start rather than at the midpoint, so it does not sit
		// over the rotating month face.
		eventLayer.setVisibility(View.GONE);
		// First stage: the month face turns from 360 to 270 degrees, ending edge-on, and
		// accelerates.
		startFlipAnimation(monthLayout, 360f, 270f, centerX, centerY, true, false, new AnimationListener() {
                    
                    /**
                     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
                     */
                    @Override
                    public void onAnimationStart(Animation animation) {
                       
                    }
                    
                    /**
                     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
                     */
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                      
                    }
                    
                    /**
                     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
                     */
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // At the midpoint the month face is edge-on, so swapping faces here cannot
                        // be seen; clearAnimation drops the kept 270-degree transform before the
                        // face is hidden.
                        monthLayout.setVisibility(View.GONE);
                        monthLayout.clearAnimation();
                        imageLayout.setVisibility(View.VISIBLE);
                        updateTitle();
                        // Second stage: the image face turns from 90 degrees (edge-on) to 0 and
                        // decelerates.
                        startFlipAnimation(imageLayout, 90f, 0f, centerX, centerY, false, true, new AnimationListener() {
                            
                            /**
                             * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
                             */
                            @Override
                            public void onAnimationStart(Animation animation) {
                                
                            }
                            
                            /**
                             * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
                             */
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                            /**
                             * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
                             */
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Removes the kept end transform, which at 0 degrees matches the
                                // resting layout.
                                imageLayout.clearAnimation();
                            }
                        });
                    }
                });
	}

    /**
     * 翻转到月表显示
     */
	public void flipToMonth() {
		// Mirror of flipToImage: the image face turns from 0 to 90 degrees out, then the month
		// face turns from 270 to 360 degrees in.
		showingImage = false;
		updateTitle();
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		startFlipAnimation(imageLayout, 0f, 90f, centerX, centerY, true, false, new AnimationListener() {

            /**
             * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
             */
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            /**
             * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
             */
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            /**
             * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // The month face and event layer become visible only at the edge-on midpoint.
                monthLayout.setVisibility(View.VISIBLE);
                eventLayer.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                imageLayout.clearAnimation();
                
                startFlipAnimation(monthLayout, 270f, 360f, centerX, centerY, false, true, new AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    
                    /**
                     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
                     */
                    @Override
                    public void onAnimationEnd(Animation animation) {
                       // Leaves the month face untransformed once it has reached 360 degrees.
                       monthLayout.clearAnimation();
                    }
                });
            }
        });
	}

    public CalendarMonthItem getCalendarDisplayMonth() {
        return calendarDisplayMonth;
    }
    
    public int getIndex() {
        return index;
    }
    
    /**
     * True from a full or temporary detach until the next attach; startFlipAnimation checks it
     * before starting anything.
     */
    private boolean detached;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		// Snaps to the final face because a pending flip cannot finish while detached.
		refreshLayout();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every other method uses these fields without finding the views again.
		monthLayout = findViewById(ViewIds.calendar_month_layout);
		imageLayout = findViewById(ViewIds.calendar_image_layout);
		calendarView = (CalendarView)findViewById(ViewIds.calendar_month);
		titleView = (TextView)findViewById(ViewIds.calendar_month_title);
		eventLayer = findViewById(ViewIds.event_layer);
		//计算高度
		int screenWidth = DeviceUtils.getScreenWidth();
		// Week row height comes from the screen width. For example, with a 1080px screen and 54dp
		// as 162px: (1080-162)*0.981308*0.835/6 ≈ 125px.
		int weekHeight = (int)((screenWidth - DeviceUtils.dpToPx(54f)) * 0.981308f * 0.835f / 6.0f);
		// Indents the title by half a week row, less 4.5dp.
		titleView.setPadding(weekHeight / 2 - DeviceUtils.dpToPx(4.5f), 0, 0, 0);
		// With weekHeight 125, the weekday header gets 56px and each day row gets 67px.
		int titleHeight = (int)(weekHeight * 0.45f);
		int itemHeight = (int)(weekHeight * 0.5375f);
		calendarView.setTitleHeight(titleHeight);
		calendarView.setItemHeight(itemHeight);
		// Day cells and weekday labels are drawn in black, weekends in the red colour resource,
		// and text is sized in dp.
		CalendarDayRender itemRender = new CalendarDayRender(getContext());
		itemRender.setSummaryTextColor(Color.BLACK);
		itemRender.setTitleTextColor(Color.BLACK);
		itemRender.setTextSize(DeviceUtils.dpToPx(7f));
		itemRender.setSummaryTextSize(DeviceUtils.dpToPx(3f));
		itemRender.setSpaceFactor(0.069767f);
		itemRender.setIconFactor(0.2f, 0.372093f, 0.4f, 0.232558f);
		
		calendarView.setItemRender(itemRender);
		CalendarWeekRender titleRender = new CalendarWeekRender();
		titleRender.setTextSize(DeviceUtils.dpToPx(7f));
		titleRender.setWeekendColor(getResources().getColor(ColorRes.lofterin_calendar_color_red));
		titleRender.setWorkdayColor(Color.BLACK);
		calendarView.setTitleRender(titleRender);
		calendarView.setWeekAdapter(new WeekdayHeaderAdapter());
		// Binds the day adapter here only if a month was set before inflation finished; otherwise
		// updateTitle binds it later.
		if(calendarDisplayMonth != null) {
			calendarView.setCalendarAdapter(calendarDisplayMonth.getDayAdapter());
		}
	}
	
	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		// Reattaching after a temporary detach lets flips animate again.
		detached = false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is derived from the width alone and forced EXACTLY, ignoring the parent's height
		// spec. For example, width 1080 with 54dp as 162px gives (1080-162)*0.641745 ≈ 589px.
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = (int)((widthSize - DeviceUtils.dpToPx(54f)) * 0.641745f);
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}
	
	@Override
    public void onStartTemporaryDetach() {
	    super.onStartTemporaryDetach();
	    detached = true;
	    // As on a full detach, snaps to the final face because the running flip is dropped.
	    refreshLayout();
    }

    /**
     * Only stores the month; updateTitle, or onFinishInflate if the month is set earlier, applies
     * it to the views.
     */
    public void setCalendarDisplayMonth(CalendarMonthItem calendarMonth) {
        this.calendarDisplayMonth = calendarMonth;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalendarMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Switches to the image face without animation; the views are touched only after inflation,
	 * which is tested through imageLayout.
	 */
	public void showImageLayout(){
        showingImage = true;
		if(imageLayout != null) {
		    imageLayout.setVisibility(View.VISIBLE);
		    monthLayout.setVisibility(View.GONE);
		    eventLayer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Switches to the month face without animation; it is the inverse of showImageLayout.
	 */
	public void showMonthLayout(){
	    showingImage = false;
	    if(monthLayout != null) {
           eventLayer.setVisibility(View.VISIBLE);
		    monthLayout.setVisibility(View.VISIBLE);
	        imageLayout.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * Rebinds the day adapter and sets the title from the month's time; it does nothing while no
	 * month is bound.
	 */
	public void updateTitle() {
	    if(calendarDisplayMonth == null) {
	        return;
	    }
	    if(calendarView != null) {
	        calendarView.setCalendarAdapter(calendarDisplayMonth.getDayAdapter());
	    }
		if(titleView != null) {
			if(dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyy年M月");
			}
			// The title is formatted as year and month in the default locale and time zone.
			titleView.setText(dateFormat.format(new Date(calendarDisplayMonth.getData().getMonthTime())));
		}
	}
	
	private void startFlipAnimation(final View view, float startDegrees, float endDegrees, float centerX, float centerY, final boolean out, boolean smooth, AnimationListener listener) {
	    // While detached, no animation starts and the listener is never called, so the second half
	    // of a flip is skipped. refreshLayout sets the final faces here instead.
	    if(detached) {
	        refreshLayout();
	        return;                     
	    }
		Animation animation;
		if (out) {
			// Outgoing faces pass 0 and then half the width to FlipAnimation; incoming faces pass
			// them in reverse order.
			animation = new FlipAnimation(startDegrees, endDegrees, centerX, centerY, 0f, getWidth()/2, true);
		} else {
			animation = new FlipAnimation(startDegrees, endDegrees, centerX, centerY, getWidth()/2, 0f, true);
		}
		
		// Each stage lasts 260 ms, so a full flip takes about 520 ms.
		animation.setDuration(260);
		// fillAfter keeps the end rotation after the animation finishes, which is why every
		// listener calls clearAnimation.
		animation.setFillAfter(true);
		
		// The first stage accelerates into the midpoint and the second decelerates out of it.
		if(!smooth) {
			animation.setInterpolator(new AccelerateInterpolator());
		} else {
			animation.setInterpolator(new DecelerateInterpolator());
		}
		
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
	
}
