/*
 * Draws the theme's list divider as a line across the top and the bottom edge of a RecyclerView
 * while content is scrolled away from that edge. The top line is skipped only when the first item
 * is bound and its top is at 0. The bottom line is skipped only when the last item is bound and
 * its bottom equals the list height.
 */
package by.fentaria.app.filemanager.dialogs;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

class DividerDecoration extends RecyclerView.ItemDecoration {
	final SelectedFilesDialog dialog;
	final Drawable divider;

	DividerDecoration(SelectedFilesDialog dialog, Drawable divider) {
		this.dialog = dialog;
		this.divider = divider;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// These top-edge bounds span the full width and the divider's own height starting at y 0.
		divider.setBounds(0, 0, parent.getWidth(), divider.getIntrinsicHeight());

		RecyclerView.ViewHolder child = parent.findViewHolderForAdapterPosition(0);
		if (child == null || child.itemView.getTop() != 0)
			divider.draw(c);

		// The bounds are then moved to the last intrinsic-height pixels of the list before the
		// second draw.
		child = parent.findViewHolderForAdapterPosition(parent.getAdapter().getItemCount() - 1);
		if (child == null || child.itemView.getBottom() != parent.getHeight()) {
			divider.setBounds(0, parent.getHeight() - divider.getIntrinsicHeight(),
					parent.getWidth(), parent.getHeight());
			divider.draw(c);
		}
	}
}
