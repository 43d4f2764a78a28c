/*
 * Wraps single-fragment FragmentManager transactions. Each method begins a transaction, adds,
 * removes or replaces one fragment in a container, optionally pushes it onto the back stack, and
 * commits it. Every method silently does nothing when the manager or the fragment is null. The
 * short overloads forward to fuller ones, using no tag and no back stack by default.
 * startFragmentThroughReflection builds a fragment from a class name and hands it to the tagged
 * replace overload.
 */
package com.meldalio.tolino.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

/**
 * Helpers to deal with common task with {@link android.app.FragmentManager} and
 * {@link android.app.FragmentTransaction}
 * 
 */
public class FragmentUtils {

	/**
	 * Keys for the intent extras that hold a shelf view's centre and size;
	 * LibraryShelfAnimationUtils writes them, so renaming one changes the extra key.
	 */
	public static final String SHELF_WIDTH = "SHELF_WIDTH";
	public static final String SHELF_TRANSLATE_X = "SHELF_TRANSLATE_X";
	public static final String SHELF_TRANSLATE_Y = "SHELF_TRANSLATE_Y";
	public static final String SHELF_HEIGHT = "SHELF_HEIGHT";

	public static void addFragment(FragmentManager manager, int containerID, Fragment fragment) {
		addFragment(manager, containerID, fragment, null);
	}

	public static void addFragment(FragmentManager manager, int containerID, Fragment fragment, final String TAG) {
		addFragment(manager, containerID, fragment, false, TAG);
	}

	/**
	 * With isBack true, the transaction goes onto the back stack under the same TAG, so pressing
	 * back undoes the add; TAG may be null for both the add and the back-stack entry.
	 */
	public static void addFragment(FragmentManager manager, int containerID, Fragment fragment, boolean isBack,
			final String TAG) {
		if (manager != null && fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(containerID, fragment, TAG);
			if (isBack) {
				ft.addToBackStack(TAG);
			}
			ft.commit();
		}
	}

	/**
	 * No container id is needed; the fragment is removed from wherever it is attached.
	 */
	public static void removeFragment(FragmentManager manager, Fragment fragment) {
		if (manager != null && fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	public static void replaceFragment(FragmentManager manager, int containerID, Fragment fragment, boolean isBack) {
		replaceFragment(manager, containerID, fragment, isBack, null);
	}

	/**
	 * A null TAG selects the two-argument replace; the back-stack entry is still named by TAG,
	 * even when TAG is null.
	 */
	public static void replaceFragment(FragmentManager manager, int containerID, Fragment fragment, boolean isBack,
			final String TAG) {
		if (manager != null && fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			if (TAG != null) {
				ft.replace(containerID, fragment, TAG);
			} else {
				ft.replace(containerID, fragment);
			}

			if (isBack) {
				ft.addToBackStack(TAG);
			}
			ft.commit();
		}
	}

	public static void replaceFragment(FragmentManager manager, int containerID, Fragment fragment, final String TAG) {
		replaceFragment(manager, containerID, fragment, false, TAG);
	}

	public static void replaceFragment(FragmentManager manager, int containerID, Fragment fragment) {
		replaceFragment(manager, containerID, fragment, false, null);
	}

	/**
	 * Unlike the tagged overloads, this names the back-stack entry with an empty string.
	 * allowStateLoss picks commitAllowingStateLoss, which does not throw after the activity has
	 * saved its state, but the change may be lost if that state is restored.
	 */
	public static void replaceFragment(FragmentManager manager, int containerID, Fragment fragment,
			boolean isBack, boolean allowStateLoss) {
		if (manager != null && fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(containerID, fragment);
			if (isBack) {
				ft.addToBackStack("");
			}

			if (allowStateLoss) {
				ft.commitAllowingStateLoss();
			} else {
				ft.commit();
			}
		}
	}

	/**
	 * Same as the previous overload, but TAG goes straight to replace with no null check.
	 */
	public static void replaceFragment(FragmentManager manager, int containerID, Fragment fragment,
			boolean isBack, boolean allowStateLoss, final String TAG) {
		if (manager != null && fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(containerID, fragment, TAG);
			if (isBack) {
				ft.addToBackStack("");
			}

			if (allowStateLoss) {
				ft.commitAllowingStateLoss();
			} else {
				ft.commit();
			}
		}
	}

	/**
	 * The name must be a fully qualified Fragment subclass with an accessible no-arg constructor.
	 * The new fragment always gets the configured brand name under UIConstants.BRAND_NAME.
	 */
	public static void startFragmentThroughReflection(FragmentManager manager, int containerID, String fragmentAbsolutPackageName, String fragmentTag) {
		Class<?> fragmentClass = null;
		try {
			fragmentClass = Class.forName(fragmentAbsolutPackageName);
			Fragment fragment = (Fragment) fragmentClass.newInstance();
			Bundle fragArgs = new Bundle();
			fragArgs.putString(UIConstants.BRAND_NAME, ApplicationProperties.getInstance().getConfigBrandName());
			fragment.setArguments(fragArgs);
			// Resolves to the five-argument overload with isBack false, so nothing goes onto the
			// back stack and a normal commit is used.
			replaceFragment(manager, containerID, fragment, false, fragmentTag);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
