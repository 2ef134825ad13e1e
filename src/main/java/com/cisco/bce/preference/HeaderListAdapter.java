/*
 * Adapts PreferenceActivity.Header items to rows built from a caller-given layout. Each row's
 * icon, title and summary views are cached in a HeaderViewHolder stored as the view tag, so
 * recycled rows skip the findViewById lookups. When showIcons is true, headers without an icon
 * hide the icon view. Empty summaries are always hidden.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;

import java.util.List;

class HeaderListAdapter extends ArrayAdapter {
   private LayoutInflater inflater;
   private int layoutResource;
   private boolean showIcons;

   public HeaderListAdapter(Context context, List objects, int layoutResource, boolean showIcons) {
      // Resource 0 is passed because getView inflates layoutResource itself and never uses
      // ArrayAdapter's own inflation.
      super(context, 0, objects);

      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
      this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
      this.layoutResource = layoutResource;
      this.showIcons = showIcons;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View result;
      PreferenceActivity.Header header;
      HeaderViewHolder holder;
      // New rows are inflated and given a holder; a recycled convertView reuses the holder already
      // in its tag.
      if (convertView == null) {
         result = inflater.inflate(layoutResource, parent, false);
         holder = new HeaderViewHolder();
         holder.icon = (ImageView) result.findViewById(R.id.icon);
         holder.title = (TextView) result.findViewById(R.id.title);
         holder.summary = (TextView) result.findViewById(R.id.summary);
         result.setTag(holder);
      } else {
         result = convertView;
         holder = (HeaderViewHolder) result.getTag();
      }
      header = (PreferenceActivity.Header) getItem(position);
      // An iconRes of 0 means the header has no icon, so the view is hidden rather than left
      // showing a recycled image.
      if (showIcons) {
         if (header.iconRes == 0) {
            holder.icon.setVisibility(View.GONE);
         } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(header.iconRes);
         }
      } else {
         // With icons off, the resource is set but visibility is left unchanged.
         holder.icon.setImageResource(header.iconRes);
      }
      holder.title.setText(header.getTitle(getContext().getResources()));
      CharSequence summary = header.getSummary(getContext().getResources());
      // The summary is hidden when null or empty, so recycled rows never show stale text.
      if (!TextUtils.isEmpty(summary)) {
         holder.summary.setVisibility(View.VISIBLE);
         holder.summary.setText(summary);
      } else {
         holder.summary.setVisibility(View.GONE);
      }
      return result;
   }
}
