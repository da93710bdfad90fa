// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/** Screen with bottom tabs, each showing one fragment in the container. */
public abstract class BaseBottomTabActivity extends BaseActivity {
	protected TextView tvBaseTitle;
	protected View[] vTabClickViews;
	protected View[][] vTabSelectViews;
	protected int currentPosition = 0;

	private Fragment[] fragments;

	/** Ids of the tab views that are clicked, one per fragment. */
	protected abstract int[] getTabClickIds();

	/** Rows of view ids marked selected with their tab (e.g. icons, labels). */
	protected abstract int[][] getTabSelectIds();

	public abstract int getFragmentContainerResId();

	protected abstract Fragment getFragment(int position);

	@Override
	public void initView() {
		int[] clickIds = getTabClickIds();
		vTabClickViews = new View[clickIds.length];
		for (int i = 0; i < clickIds.length; i++) {
			vTabClickViews[i] = findView(clickIds[i]);
		}
		int[][] selectIds = getTabSelectIds();
		vTabSelectViews = new View[selectIds.length][];
		for (int i = 0; i < selectIds.length; i++) {
			vTabSelectViews[i] = new View[selectIds[i].length];
			for (int j = 0; j < selectIds[i].length; j++) {
				vTabSelectViews[i][j] = findView(selectIds[i][j]);
			}
		}
		fragments = new Fragment[clickIds.length];
	}

	@Override
	public void initData() {
		selectTab(currentPosition);
		selectFragment(currentPosition);
	}

	@Override
	public void initEvent() {
		for (int i = 0; i < vTabClickViews.length; i++) {
			final int position = i;
			vTabClickViews[i].setOnClickListener(v -> {
				selectTab(position);
				selectFragment(position);
			});
		}
	}

	/** Marks the views of tab position as selected, the others not. */
	protected void selectTab(int position) {
		for (View[] views : vTabSelectViews) {
			for (int j = 0; j < views.length; j++) {
				views[j].setSelected(j == position);
			}
		}
	}

	/** Shows the fragment of position (created by getFragment the first time) and hides the others. */
	protected void selectFragment(int position) {
		if (fragments[position] == null) {
			fragments[position] = getFragment(position);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			if (f != null && f != fragments[position] && f.isAdded()) {
				ft.hide(f);
			}
		}
		if (!fragments[position].isAdded()) {
			ft.add(getFragmentContainerResId(), fragments[position]);
		}
		ft.show(fragments[position]).commitNowAllowingStateLoss();
		currentPosition = position;
	}
}
