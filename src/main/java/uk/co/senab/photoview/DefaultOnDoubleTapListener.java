package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Double tap cycles through the attacher's zoom levels. Single tap is turned into image-relative
 * or outside-image callbacks.
 */
public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	private PhotoViewAttacher a;

	public DefaultOnDoubleTapListener(PhotoViewAttacher attacher) {
		setPhotoViewAttacher(attacher);
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		boolean handled = true;
		// Returning false without an attacher lets other handlers take the event.
		if (a == null) {
            handled = false;
		} else {
			try {
				float scale = a.getScale();
				float x = ev.getX();
				float y = ev.getY();
				// Example with min 1, medium 1.75 and max 3: a double tap at 1 goes to 1.75, at 2
				// goes to 3, and at 3 or above goes back to 1.
				if (scale < a.getMediumScale()) {
					a.setScale(a.getMediumScale(), x, y, true);
				} else if (scale >= a.getMediumScale() && scale < a.getMaximumScale()) {
					a.setScale(a.getMaximumScale(), x, y, true);
				} else {
					a.setScale(a.getMinimumScale(), x, y, true);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// Ignored; the double tap still counts as handled
			}
		}
		return handled;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		boolean handled = false;
		if (a != null) {
			ImageView imageView = a.getImageView();
			// Notify the photo tap listener, if set
			if (a.getOnPhotoTapListener() != null) {
				// With a null rect, neither the inside nor the outside callback fires.
				RectF displayRect = a.getDisplayRect();
				if (null != displayRect) {
					final float x = ev.getX(), y = ev.getY();
					// Check to see if the user tapped on the photo
					if (displayRect.contains(x, y)) {
						// RectF.contains excludes the right and bottom edges, so both results are
						// in [0, 1). Example: a tap at (300, 400) in rect (100, 200, 500, 600)
						// gives (0.5, 0.5).
						float xResult = (x - displayRect.left) / displayRect.width();
						float yResult = (y - displayRect.top) / displayRect.height();
						a.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
						// A tap on the photo returns here, so the view tap listener is not called. Outside taps
						// fall through to it.
						return true;
					} else {
						a.getOnPhotoTapListener().onOutsidePhotoTap();
					}
				}
			}
			// Notify the view tap listener, if set
			if (a.getOnViewTapListener() != null) {
				a.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
			}
		}
		return handled;
	}

	public void setPhotoViewAttacher(PhotoViewAttacher attacher) {
		this.a = attacher;
	}
}
