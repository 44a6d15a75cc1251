/*
 * Builds property animations that slide a tile's content up and down or sideways by an amount
 * taken from the tile size. Each getter first picks a pixel size: from the preview dimension
 * resources when preview is true, or from Androse's static small and large sizes otherwise. It
 * then chains ObjectAnimators with playSequentially, so each leg starts after the previous one
 * ends, and every leg after the first has a 500 ms start delay. No animator is given a target, so
 * the caller must attach one before starting the set. Each getter stores its new set in the
 * matching field, replacing any earlier one.
 */
package com.zenranix.androse;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;

import com.example.android.home.Androse;
import com.norvelin.androse.R;

public class AnimationSets {

	/**
	 * Each field holds the set most recently built by its getter; a later call replaces the set
	 * rather than reusing it.
	 */
	AnimatorSet VerticalSlide;
	AnimatorSet VerticalTextSlide;
	AnimatorSet HorizontalSlide;

	public void initAnimations() {

	}

	public AnimatorSet getVerticalSlideWithText(boolean preview, int tileSize,
			Resources resource) {

		// getDimension returns a float, which is truncated to whole pixels; these values are used
		// only when preview is true.
		int smallTile = (int) resource.getDimension(R.dimen.preview_small_tile);
		int largeTile = (int) resource.getDimension(R.dimen.preview_large_tile);
		int tileSizePixels = 0;
		
		// Set size of tile
		if (tileSize == AppLayout.SIZE_LARGE) {
			if (preview) {
				tileSizePixels = largeTile;
			} else {
				tileSizePixels = Androse.largeSize;
			}
		} else {
			if (preview) {
				tileSizePixels = smallTile;
			} else {
				tileSizePixels = Androse.smallSize;
			}
		}

		ObjectAnimator verticalSlideDown = new ObjectAnimator();
		verticalSlideDown.setPropertyName("translationY");
		// Example with a 200 px tile: the content slides from 0 to -100, waits 500 ms, eases back
		// to -50, waits 500 ms, then returns to 0, so it ends where it started.
		verticalSlideDown.setFloatValues(0, -tileSizePixels / 2.0f);

		ObjectAnimator verticalSlideDown2 = new ObjectAnimator();
		verticalSlideDown2.setPropertyName("translationY");
		verticalSlideDown2.setFloatValues(-tileSizePixels / 2.0f,
				-tileSizePixels / 4.0f);
		verticalSlideDown2.setStartDelay(500);

		ObjectAnimator verticalSlideUp = new ObjectAnimator();
		verticalSlideUp.setPropertyName("translationY");
		verticalSlideUp.setFloatValues(-tileSizePixels / 4.0f, 0);
		verticalSlideUp.setStartDelay(500);

		VerticalTextSlide = new AnimatorSet();
		VerticalTextSlide.playSequentially(verticalSlideDown,
				verticalSlideDown2, verticalSlideUp);
		// AnimatorSet.setDuration applies to every child, so each leg runs 500 ms; with the two
		// 500 ms delays the whole sequence lasts 2500 ms.
		VerticalTextSlide.setDuration(500);

		return VerticalTextSlide;
	}

	public AnimatorSet getVerticalSlide(boolean preview, int tileSize,
			Resources resource) {

		int smallTile = (int) resource.getDimension(R.dimen.preview_small_tile);
		int largeTile = (int) resource.getDimension(R.dimen.preview_large_tile);
		int tileSizePixels = 0;
		
		if (tileSize == AppLayout.SIZE_LARGE) {
			if (preview) {
				tileSizePixels = largeTile;
			}
			else {
				tileSizePixels = Androse.largeSize;
			}
		} else {
			if (preview) {
				tileSizePixels = smallTile;
			}
			else {
				tileSizePixels = Androse.smallSize;
			}
		}

		ObjectAnimator verticalSlideDown = new ObjectAnimator();
		verticalSlideDown.setPropertyName("translationY");
		// Each leg moves a full tile; with 200 px the path is 0 to -200, back to 0, then 0 to 200
		// and back to 0, ending at rest.
		verticalSlideDown.setFloatValues(0, -tileSizePixels);

		ObjectAnimator verticalSlideDown2 = new ObjectAnimator();
		verticalSlideDown2.setPropertyName("translationY");
		verticalSlideDown2.setFloatValues(-tileSizePixels, 0);
		verticalSlideDown2.setStartDelay(500);

		ObjectAnimator verticalSlideUp = new ObjectAnimator();
		verticalSlideUp.setPropertyName("translationY");
		verticalSlideUp.setFloatValues(0, tileSizePixels);
		verticalSlideUp.setStartDelay(500);

		ObjectAnimator verticalSlideUp2 = new ObjectAnimator();
		verticalSlideUp2.setPropertyName("translationY");
		verticalSlideUp2.setFloatValues(tileSizePixels, 0);
		verticalSlideUp2.setStartDelay(500);

		VerticalSlide = new AnimatorSet();
		// No setDuration is called on this set, so each leg keeps the ObjectAnimator default
		// duration instead of the 500 ms used by the other two sets.
		VerticalSlide.playSequentially(verticalSlideDown, verticalSlideDown2, verticalSlideUp, verticalSlideUp2);

		return VerticalSlide;

	}

	public AnimatorSet getHorizontalSlide(boolean preview, int tileSize,
			Resources resource) {

		int smallTile = (int) resource.getDimension(R.dimen.preview_small_tile);
		int largeTile = (int) resource.getDimension(R.dimen.preview_large_tile);
		int tileSizePixels = 0;
		
		// The test differs from the vertical slides: only SIZE_MEDIUM picks the small size, so
		// SIZE_LARGE and any other value get the large size.
		if (tileSize == AppLayout.SIZE_MEDIUM) {
			if (preview) {
				tileSizePixels = smallTile;
			}
			else {
				tileSizePixels = Androse.smallSize;
			}
		} else {
			if (preview) {
				tileSizePixels = largeTile;
			}
			else {
				tileSizePixels = Androse.largeSize;
			}
		}

		ObjectAnimator HorizontalSlideLeft = new ObjectAnimator();
		HorizontalSlideLeft.setPropertyName("translationX");
		// Same four-leg shape as getVerticalSlide, but on translationX: the content moves a full
		// tile left and back, then a full tile right and back.
		HorizontalSlideLeft.setFloatValues(0, -tileSizePixels);

		ObjectAnimator HorizontalSlideLeft2 = new ObjectAnimator();
		HorizontalSlideLeft2.setPropertyName("translationX");
		HorizontalSlideLeft2.setFloatValues(-tileSizePixels, 0);
		HorizontalSlideLeft2.setStartDelay(500);

		ObjectAnimator HorizontalSlideRight = new ObjectAnimator();
		HorizontalSlideRight.setPropertyName("translationX");
		HorizontalSlideRight.setFloatValues(0, tileSizePixels);
		HorizontalSlideRight.setStartDelay(500);

		ObjectAnimator HorizontalSlideRight2 = new ObjectAnimator();
		HorizontalSlideRight2.setPropertyName("translationX");
		HorizontalSlideRight2.setFloatValues(tileSizePixels, 0);
		HorizontalSlideRight2.setStartDelay(500);

		HorizontalSlide = new AnimatorSet();
		HorizontalSlide.playSequentially(HorizontalSlideLeft,
				HorizontalSlideLeft2, HorizontalSlideRight,
				HorizontalSlideRight2);
		// Every leg runs 500 ms; with three 500 ms delays the full cycle takes 3500 ms.
		HorizontalSlide.setDuration(500);

		return HorizontalSlide;

	}
}
