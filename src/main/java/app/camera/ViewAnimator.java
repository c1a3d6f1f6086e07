/*
 * Shows and hides views with fade or slide animations, setting the final visibility right after
 * starting the animation. A fade animates only with a non-zero duration and a visibility that
 * actually changes. slideSwap slides one view up into place and the other down out of place, each
 * over 300 ms.
 */
package app.camera;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

//View 的动画特效

public class ViewAnimator
{
	/**
	 * 视图逐渐消失
	 */
	public static void fadeOut(Context context, View target, int duration)
	{
		// A view that is already hidden is not animated but is still set to GONE.
		if (0 != duration && target.getVisibility() == View.VISIBLE)
		{
			Animation animFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

			animFadeOut.setDuration(duration);
			target.startAnimation(animFadeOut);
		}

		target.setVisibility(View.GONE);
	}

	public static void fadeIn(Context context, View target, int duration)
	{
		// A view that is already visible is left as is, with no animation.
		if (target.getVisibility() == View.VISIBLE)
		{
			return;
		}

		if (0 != duration)
		{
			Animation animFadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

			animFadeIn.setDuration(duration);
			target.startAnimation(animFadeIn);
		}

		target.setVisibility(View.VISIBLE);
	}

	public static void fadeOutInvisible(Context context, View target, int duration)
	{
		if (0 != duration && target.getVisibility() == View.VISIBLE)
		{
			Animation animFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

			animFadeOut.setDuration(duration);
			target.startAnimation(animFadeOut);
		}

		// INVISIBLE keeps the view's layout space, unlike fadeOut's GONE.
		target.setVisibility(View.INVISIBLE);
	}

	public static void slideSwap(View in, View out)
	{
		if (null != in)
		{
			// Starts one full view height below its place and moves up to rest.
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			anim.setDuration(300);
			in.startAnimation(anim);
			in.setVisibility(View.VISIBLE);
		}

		if (null != out)
		{
			// Moves from rest to one full view height below, then stays invisible.
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

			anim.setDuration(300);
			out.startAnimation(anim);
			out.setVisibility(View.INVISIBLE);
		}
	}
}
