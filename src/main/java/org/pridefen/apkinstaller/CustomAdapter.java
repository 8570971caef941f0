/*
 * Binds a list of ListViewDataDetails to a ListView, one row per element, in list order. getView
 * inflates listview_row and fills its text views from the element at that position. The list is
 * kept by reference, not copied, so later changes to it appear when rows are next drawn.
 */
package org.pridefen.apkinstaller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends BaseAdapter {

	List<ListViewDataDetails> lvdd;
	Context mcontxt;

	public CustomAdapter(List<ListViewDataDetails> mlistViewDetails,
			Context mContext) {
		lvdd = mlistViewDetails;
		mcontxt = mContext;
	}

	@Override
	public int getCount() {
		return lvdd.size();
	}

	@Override
	public Object getItem(int position) {
		return lvdd.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lv;
		ListViewDataDetails mListViewDet = lvdd.get(position);
		LayoutInflater lvInflater;
		lvInflater = (LayoutInflater) mcontxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused; the ViewHolder
		// lint suppression above covers this.
		lv = lvInflater.inflate(R.layout.listview_row, null);
		TextView txtAPKNm = (TextView) lv.findViewById(R.id.txtAPKNm);
		TextView txtDescription = (TextView) lv.findViewById(R.id.txtDescription);
		TextView txtVersion = (TextView) lv.findViewById(R.id.txtVeresion);
		TextView txtSize = (TextView) lv.findViewById(R.id.txtSize);
		TextView txtUpldate = (TextView) lv.findViewById(R.id.txtUplDet);
		TextView txtCnt = (TextView) lv.findViewById(R.id.txtCnt);
		txtAPKNm.setText(mListViewDet.getApkName());
		txtDescription.setText(mListViewDet.getDescription());
		txtVersion.setText(mListViewDet.getVersion());
		txtSize.setText(mListViewDet.getSize());
		// Appending "" turns the value into text, so a null shows as "null".
		txtUpldate.setText(mListViewDet.getDatetime() + "");
		String cnt = mListViewDet.getCount();
		// The single | evaluates both comparisons. An empty or "0" count hides the badge but keeps
		// its space, since INVISIBLE is used rather than GONE. A null count would throw here.
		if (cnt.equals("") | (cnt.equals("0")))
		{
			txtCnt.setVisibility(View.INVISIBLE);
		}
		else
		{
			txtCnt.setVisibility(View.VISIBLE);
		}
		txtCnt.setText(cnt);
		return lv;
	}
}
