/*
 * Declares an empty Fragment subclass with no layout or behaviour.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Fragment;

public class SendErrorReportFragment extends Fragment{
}
