/*
 * Reads the touch slop at construction, scaled for the context, or the static value when the
 * context is null. The listener interfaces declare no methods, and their setters store nothing.
 */
package app.crop;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.ViewConfiguration;

public class TouchGestureHelper {
	private Context context;
	private int touchSlop;
	
	public interface PositionListener{
	}
	
	public interface FlingListener{
	}
	
	public TouchGestureHelper(Context context,ImageViewTouch imageViewTouch) {
		new PointF();
		new PointF();
		new Handler();
		this.context = context;
		if(context == null){
			touchSlop = ViewConfiguration.getTouchSlop();
		}else{
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}
	}
	
	public void setPositionListener(PositionListener positionListener){

	}
	
	public void setFlingListener(FlingListener flingListener){

		
	}

}
