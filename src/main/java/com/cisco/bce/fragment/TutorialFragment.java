/*
 * Shows a five-page tutorial in a ViewPager, with a Paginator marking the current page.
 * onCreateView stores the pager, paginator and action label in viewFinder; onActivityCreated reads
 * them back to wire the pager, so the views must be cached first. Each page change moves the
 * paginator. On the last page the action label becomes clickable, and a click ends the tutorial
 * through FinishClickListener.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.bce.R;
import com.cisco.bce.adapter.TutorialPagerAdapter;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.fragment.view.SparseViewCache;
import com.cisco.bce.fragment.view.ViewCache;
import com.cisco.bce.model.TutorialItem;
import com.cisco.bce.widget.Paginator;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Shared by every instance and filled once when the class loads; its size sets both the
	 * paginator count and the last-page index.
	 */
	private static List tutorialItems;
	static {
		tutorialItems = new ArrayList();
		tutorialItems.add(new TutorialItem(R.string.msg_tutorial_1,
				R.drawable.image_tutorial_1));
		tutorialItems.add(new TutorialItem(R.string.msg_tutorial_2,
				R.drawable.image_tutorial_2));
		tutorialItems.add(new TutorialItem(R.string.msg_tutorial_3,
				R.drawable.image_tutorial_3));
		tutorialItems.add(new TutorialItem(R.string.msg_tutorial_4,
				R.drawable.image_tutorial_4));
		tutorialItems.add(new TutorialItem(R.string.msg_tutorial_5,
				R.drawable.image_tutorial_5));

	}

	/**
	 * Maps view ids to the views found in onCreateView, so later callbacks look them up here
	 * instead of searching the layout again.
	 */
	private ViewCache viewFinder;
	private View.OnClickListener finishClickListener;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 */
	public static TutorialFragment newInstance() {
		TutorialFragment fragment = new TutorialFragment();

		return fragment;
	}

	public TutorialFragment() {
		super();
		viewFinder = new SparseViewCache();
		finishClickListener = new FinishClickListener(this);
	}

	private void setupViewPager() {
		final Activity activity = getActivity();
		if (activity != null) {
			// Setup Paginator
			final Paginator paginator = (Paginator) viewFinder
					.getView(R.id.paginator);
			// The paginator only reflects the pager position; touches on it are turned off and
			// page changes drive it instead.
			paginator.setTouchable(false);
			paginator.setCount(tutorialItems.size());
			paginator.setSelectedPos(0);
			// Setup ViewPager
			final TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(
					activity, tutorialItems);
			final ViewPager pager = (ViewPager) viewFinder.getView(R.id.pager);
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		((Paginator) viewFinder.getView(R.id.paginator)).setSelectedPos(pos);
		// With five items the label appears only at position 4. On other pages the label is made
		// invisible and its listener removed, so a hidden label cannot end the tutorial.
		if (pos == tutorialItems.size() - 1) {
			viewFinder.getView(R.id.actionLabel).setVisibility(View.VISIBLE);
			viewFinder.getView(R.id.actionLabel).setOnClickListener(
					finishClickListener);
		} else {
			viewFinder.getView(R.id.actionLabel).setVisibility(View.INVISIBLE);
			viewFinder.getView(R.id.actionLabel).setOnClickListener(null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A host implementing ActivityHost rebuilds its view in place of the tutorial; any other
	 * activity is finished.
	 */
	public void finishTutorial() {
		Activity activity = getActivity();
		if (activity != null)
			if (activity instanceof ActivityHost) {
				ActivityHost hostActivity = (ActivityHost) activity;
				hostActivity.recreateView();
			} else {
				activity.finish();
			}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViewPager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragm_tutorial, container, false);
		viewFinder.setView(R.id.pager, view.findViewById(R.id.pager));
		viewFinder.setView(R.id.paginator, view.findViewById(R.id.paginator));
		viewFinder.setView(R.id.actionLabel, view.findViewById(R.id.actionLabel));
		return view;
	}

}
