// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** RecyclerView adapter over a list, one BaseView per item. */
public abstract class BaseAdapter<T, BV extends BaseView<T>> extends RecyclerView.Adapter<BV> {
	protected Activity context;
	protected List<T> list;

	private AdapterView.OnItemClickListener onItemClickListener;

	public BaseAdapter(Activity context) {
		this.context = context;
	}

	public abstract BV createView(int viewType, ViewGroup parent);

	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	/** Shows a copy of list. */
	public void refresh(List<T> list) {
		this.list = list == null ? null : new ArrayList<>(list);
		notifyDataSetChanged();
	}

	/** Item clicks arrive as onItemClick(null, itemView, position, itemId). */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public BV onCreateViewHolder(ViewGroup parent, int viewType) {
		BV bv = createView(viewType, parent);
		bv.createView();
		return bv;
	}

	@Override
	public void onBindViewHolder(BV holder, int position) {
		bindView(position, holder);
	}

	public void bindView(int position, final BV holder) {
		holder.bindView(getItem(position));
		if (onItemClickListener != null) {
			holder.itemView.setOnClickListener(v -> {
				int p = holder.getAdapterPosition();
				onItemClickListener.onItemClick(null, v, p, getItemId(p));
			});
		}
	}
}
