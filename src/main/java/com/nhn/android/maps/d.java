/*
 * Moves an NMapView's map center in two ways. D-pad keys set per-axis direction flags f and g,
 * which each a(long) tick turns into a fixed pixel scroll. a(NGeoPoint, Runnable, Message,
 * boolean) starts a 250 ms TranslateAnimation from the current center to a target and steps the
 * center on each tick. When it ends, the stored Message and Runnable fire. a(long) returns true
 * while a scroll or animation step was applied. It also holds a size given to b(int, int) until
 * a() enables it.
 */
package com.nhn.android.maps;

import android.graphics.Rect;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.maplib.NMapConverter;

public class d {

	private static final Transformation p = new Transformation();

	private final NMapView a;

	private final com.nhn.android.maps.mapcore.d c;

	private final NMapController b;

	private final float j;

	private Runnable n;

	private Message m;

	private NGeoPoint l;

	private Animation k;

	private int f;

	private int g;

	private float h;

	private float i;

	private boolean o;

	private int r;

	private int s;

	private boolean q;

	private final int[] e = new int[] {
			0, 0
	};

	private final float[] d = new float[] {
			0.0F, 0.0F
	};

	protected d(NMapView map, com.nhn.android.maps.mapcore.d mapCore,
			NMapController mapController, NMapProjection projection) {
		a = map;
		b = mapController;
		c = mapCore;
		f = 0;
		g = 0;
		h = 0.0F;
		i = 0.0F;
		// This converts 6 dp to pixels, plus 0.5 so that truncation rounds. At density 2.0, j is
		// 12.5 and each tick scrolls (int)12.5 = 12 pixels.
		j = 6F * a.getContext().getResources().getDisplayMetrics().density + 0.5F;
		k = null;
		l = null;
		m = null;
		n = null;
		o = false;
		q = false;
		r = -1;
		s = -1;
	}

	/**
	 * Returns step unchanged, so a held key scrolls a constant j per tick and stepLimit has no
	 * effect.
	 */
	private float a(float stepLimit, float step) {
		return step;
	}

	private void a(NGeoPoint geoPoint) {
		c.a(geoPoint.longitude, geoPoint.latitude, c.A());
		b.k();
		b();
	}

	private boolean a(NGeoPoint point1, NGeoPoint point2) {
		double dist = NMapConverter.distLoLa(point1, point2);
		float mpp = a.getMapProjection().metersToPixels(point1, (float)dist);
		// Points within 2 pixels of each other at point1's scale count as already there, so no
		// animation is started.
		if(mpp <= 2.0F)
			return true;
		else
			return false;
	}

	private void e() {
		if(n != null) {
			// Posted to the view's queue rather than run inline. Clearing the field keeps a later
			// completion from firing it again.
			a.post(n);
			n = null;
		}
	}

	private void f() {
		if(m != null) {
			m.sendToTarget();
			m = null;
		}
	}

	/**
	 * For each axis, 0 means no movement, 1 a negative step (left or up) and 2 a positive one
	 * (right or down). The same array e is reused on every call.
	 */
	private int[] g() {
		switch(f) {
		case 0:
			h = 0.0F;
			break;

		case 1:
			h = a(h, -j);
			break;

		case 2:
			h = a(h, j);
			break;
		}
		switch(g) {
		case 0:
			i = 0.0F;
			break;

		case 1:
			i = a(i, -j);
			break;

		case 2:
			i = a(i, j);
			break;
		}
		e[0] = (int)h;
		e[1] = (int)i;
		return e;
	}

	protected void a() {
		if(!q) {
			q = true;
			// A size stored while disabled is applied only if both sides were positive.
			if(s > 0 && r > 0)
				b(s, r);
		}
	}

	protected void a(int offsetX, int offsetY) {
		// Scrolls are ignored during the first 250 ms after the current animation started.
		if(k != null && AnimationUtils.currentAnimationTimeMillis() - k.getStartTime() < 250L)
			return;
		b.scrollByDelta(offsetX, offsetY);
	}

	protected void a(NGeoPoint from, Runnable onComplete, Message msg, boolean wait) {
		// Drops any running animation without moving to its target, and its callbacks never fire.
		a(false);
		a.getMapStateReporter().a(2, 1);
		n = onComplete;
		m = msg;
		o = wait;
		NGeoPoint to = b.getMapCenter();
		if(a(to, from)) {
			// When wait is set, b.b(true) is called before the Message and Runnable; otherwise it
			// is called after them.
			if(o)
				b.b(true);

			f();
			e();
			if(!o)
				b.b(true);

			a.getMapStateReporter().a(2, 2);
		} else {
			l = from;
			// Longitude is used as the X axis and latitude as the Y axis. Initializing with zero
			// sizes keeps the translation absolute, so mapping (0, 0) yields the interpolated
			// coordinates.
			k = new TranslateAnimation((float) to.longitude, (float) from.longitude,
					(float) to.latitude, (float) from.latitude);
			k.setDuration(250L);
			k.startNow();
			k.setInterpolator(new AccelerateDecelerateInterpolator());
			k.initialize(0, 0, 0, 0);
			b.p();
			b();
		}
	}

	protected void a(boolean abort) {
		if(k != null) {
			// With abort true, the center jumps to the target. With abort false, only the state is
			// cleared.
			if(abort)
				synchronized(c) {
					b.setMapCenter(l);
				}

			k = null;
			l = null;
			m = null;
			n = null;
			if(abort) {
				b.b(true);
				a.getMapStateReporter().a(2, 2);
			}
		}
	}

	/**
	 * A key press sets the direction, and b(int) clears it on release.
	 */
	protected boolean a(int key) {
		switch(key) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			f = 1;
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			f = 2;
			return true;

		case KeyEvent.KEYCODE_DPAD_UP:
			g = 1;
			return true;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			g = 2;
			return true;
		}
		return false;
	}

	protected boolean a(long time) {
		int delta[] = g();
		// While a key direction is held, the animation is not advanced on that tick.
		if(delta[0] != 0 || delta[1] != 0) {
			b.scrollByDelta(delta[0], delta[1]);
			return true;
		}
		if(k != null) {
			p.clear();
			if(k.getTransformation(time, p)) {
				d[0] = 0.0F;
				d[1] = 0.0F;
				p.getMatrix().mapPoints(d);
				a(new NGeoPoint(d[0], d[1]));
				return true;
			}
			// The final step sets the exact target, since the last interpolated frame may fall
			// short of it.
			a(l);
			if(o)
				b.b(true);
			l = null;
			k = null;
			f();
			e();
			if(!o)
				b.b(true);

			a.getMapStateReporter().a(2, 2);
		}
		return false;
	}

	protected void b() {
		a.postInvalidate();
	}

	protected void b(int newWidth, int newHeight) {
		if(q) {
			NGeoPoint center = b.getMapCenter();
			Rect bounds = new Rect();
			// The bounds are in E6 units around the current center, with top above bottom. A width
			// of 100 at longitude 127000000 gives left 126999950 and right 127000050.
			bounds.left = center.getLongitudeE6() - newWidth / 2;
			bounds.right = bounds.left + newWidth;
			bounds.top = center.getLatitudeE6() + newHeight / 2;
			bounds.bottom = bounds.top - newHeight;
			b.zoomToBoundsE6(bounds);
		} else {
			r = newHeight;
			s = newWidth;
		}
	}

	protected boolean b(int key) {
		switch(key) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// A release clears the axis only if it matches the held direction, so releasing left
			// while right is held keeps scrolling right.
			if(f == 1) {
				f = 0;
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(f == 2) {
				f = 0;
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			if(g == 1) {
				g = 0;
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(g == 2) {
				g = 0;
				return true;
			}
			break;
		}
		return false;
	}

	protected boolean c() {
		// Reports activity while an animation runs or any key direction is held.
		if(k != null) return true;
		
		if(f == 0 && g == 0) return false;
		return true;
	}

	protected void d() {
		// Clears the held directions and leaves a running animation untouched.
		f = 0;
		g = 0;
	}
}
