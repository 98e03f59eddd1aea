/*
 * Declares an empty support-library Fragment subclass with no members of its own.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.support.v4.app.Fragment;

public class FragmentDetail extends Fragment {
}
