package com.meldalio.tolino.reader.opengl.animation;

import com.meldalio.annotations.GuardedBy;
import com.meldalio.tolino.reader.opengl.interfaces.Animation;
import com.meldalio.tolino.reader.opengl.interfaces.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the animations for a number of objects, one animation per drawable.
 * 
 * @param <T>
 *            the type of drawable for which we want to animate
 */
public class AnimationQueue<T extends Drawable> {

	/**
	 * Keyed by drawable, so adding a second animation for the same drawable replaces the first.
	 */
	private Map<T, Animation> animations = new HashMap<T, Animation>();

	/**
	 * Object to synchronize updates on.
	 */
	private Object monitorQueue = new Object();

	@GuardedBy(guard = "monitorQueue")
	public void add(Animation animation, T drawable) {
		synchronized (monitorQueue) {
			animations.put(drawable, animation);
		}
	}

	@GuardedBy(guard = "monitorQueue")
	public void animate() {
		synchronized (monitorQueue) {
			if (!animations.isEmpty()) {
				// Finished keys are removed after the loop, since removing while iterating the key
				// set would throw ConcurrentModificationException.
				List<T> animationsToRemove = new ArrayList<T>(animations.keySet().size());
				for (T mesh : animations.keySet()) {
					Animation animation = animations.get(mesh);
					// Each drawable's animation advances by one step per call; finished ones are
					// dropped in the same call.
					animation.animate();
					if (animation.getState() == Animation.STATE_FINISHED) {
						animationsToRemove.add(mesh);
					}
				}
				for (T mesh : animationsToRemove) {
					animations.remove(mesh);
				}
			}
		}
	}

	/**
	 * Reads without the monitor.
	 */
	public final Animation getAnimation(T drawable) {
		return animations.get(drawable);
	}

	/**
	 * Returns the drawables this instance currently controls animations for.
	 */
	public final Set<T> getKeyObjects() {
		// This is the live key set of the map, not a copy; it changes as animations finish or are
		// removed.
		return animations.keySet();
	}

	public final boolean isAnimating() {
		return !animations.isEmpty();
	}

	/**
	 * Any state other than FINISHED counts, including READY before the first step.
	 */
	public final boolean isAnimating(T drawable) {
		boolean isAnimating = false;
		Animation anim = animations.get(drawable);
		// state == ready means it is initialized, so also this mesh needs redrawing!
		if (anim != null && (anim.getState() == Animation.STATE_RUNNING
				|| anim.getState() == Animation.STATE_PREPARED || anim.getState() == Animation.STATE_READY)) {
			isAnimating = true;
		}
		return isAnimating;
	}

	@GuardedBy(guard = "monitorQueue")
	public void removeAllAnimations() {
		synchronized (monitorQueue) {
			List<T> keys = new ArrayList<T>(animations.keySet().size());
			keys.addAll(animations.keySet());
			for (T mesh : keys) {
				animations.remove(mesh);
			}
		}
	}

	@GuardedBy(guard = "monitorQueue")
	public void removeAnimation(T mesh) {
		synchronized (monitorQueue) {
			animations.remove(mesh);
		}
	}

}
