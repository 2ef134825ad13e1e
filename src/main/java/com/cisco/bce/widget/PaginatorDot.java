/*
 * One dot of a Paginator, drawn as a circle around (x, y) using the paginator's shared paints and
 * dotSize.
 */
package com.cisco.bce.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class PaginatorDot {
	float x;
	float y;
	boolean selected;
	
	final Paginator paginator;
	
	public PaginatorDot(final Paginator paginator, final float x, final float y) {
		this.paginator = paginator;
		this.x = x;
		this.y = y;
	}
	
	public void drawDot(final Canvas c)	{
		final Paint paint;
		final RectF rect;
		// A selected dot has radius dotSize and an unselected one has radius dotSize/2. For
		// example, with dotSize 6 at x 10, a selected dot spans 4 to 16 and an unselected one
		// spans 7 to 13.
		if(selected) {
			paint = paginator.selectedPaint;
			rect = new RectF(x - paginator.dotSize, y - paginator.dotSize, x + paginator.dotSize, y + paginator.dotSize);
		} else {
			paint = paginator.unselectedPaint;
			rect = new RectF(x - (paginator.dotSize / 2.0F), y - (paginator.dotSize / 2.0F), x + (paginator.dotSize / 2.0F), y + (paginator.dotSize / 2.0F));
		}
		c.drawOval(rect, paint);
	}
}
