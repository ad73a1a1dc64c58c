/*
 * Shows a list of FeedBackInfo records as rows with the sender name, the content and the time. It
 * reuses recycled row views through a ViewHolder stored in each row's tag. setList swaps the
 * backing list and asks the list view to redraw, and getCount reports 0 for a null list.
 */
package com.veldarel.ifwApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoto.util.DateUtils;
import com.veldarel.ifwApp.R;
import com.jalvilio.beans.FeedBackInfo;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
	Context				context;
	List<FeedBackInfo>	list;

	/**
	 * Holds the three TextViews of one inflated row, so that a recycled row is rebound without
	 * calling findViewById again.
	 */
	class ViewHolder {
		TextView name, content, time;
	}

	public FeedBackAdapter ( Context context, List<FeedBackInfo> list ) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference and then notifies observers, so the attached list view asks
	 * again for the count and the rows.
	 */
	public void setList( List<FeedBackInfo> list ) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount( ) {
		if ( list == null || list.size ( ) <= 0 ) {
			return 0;
		}
		return list.size( );
	}

	@Override
	public Object getItem( int position ) {
		return list.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is attached as the tag; otherwise the holder is read back from the tag.
		if ( convertView == null ) {
			viewHolder = new ViewHolder( );
			convertView = LayoutInflater.from ( context ).inflate ( R.layout.feedback_listitem, null );

			viewHolder.name = (TextView) convertView.findViewById ( R.id.feedback_listitem_fromusername );
			viewHolder.content = (TextView) convertView.findViewById ( R.id.feedback_listitem_content );
			viewHolder.time = (TextView) convertView.findViewById ( R.id.feedback_listitem_time );
			convertView.setTag ( viewHolder );
		} else {
			viewHolder = (ViewHolder) convertView.getTag ( );
		}
		FeedBackInfo info = list.get( position );
		viewHolder.name.setText ( info.getFromUserName ( ) );
		viewHolder.content.setText ( info.getContent ( ) );
		// Any "T" in the add time is replaced with a space before DateUtils formats it.
		viewHolder.time.setText ( DateUtils.DateStringParseString ( info.getAddTime ( ).replace ( "T", " " ) ) );
		return convertView;
	}
}
