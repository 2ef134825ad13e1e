/*
 * Holds one header row's icon, title and summary views, stored as the row tag.
 */
package com.cisco.bce.preference;

import android.widget.ImageView;
import android.widget.TextView;

class HeaderViewHolder {
   ImageView icon;
   TextView title;
   TextView summary;
}
