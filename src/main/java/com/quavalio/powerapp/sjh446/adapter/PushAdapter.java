/*
 * Builds every history row in code from a PushItem list it shares with its caller, never reusing
 * convertView. Edit mode hides the action buttons and shows a tick box per row, and tapping a row
 * then flips PushItem.checked. Outside edit mode, tapping a row with an unclaimed benefit starts
 * LinkLoadTask. Its success reaches confirmHandler, which writes check_yn "Y", updates the item
 * and redraws the list. Action buttons go straight to the listener with their index.
 */
package com.quavalio.powerapp.sjh446.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavalio.powerapp.main.R;
import com.quavalio.powerapp.push.util.LinkLoadTask;
import com.quavalio.powerapp.sjh446.database.DatabaseHelper;
import com.quavalio.powerapp.sjh446.db.PushItem;

import java.util.ArrayList;

/**
 * Rows of the push history: title, message, image, date, benefit state, share and link buttons,
 * and in edit mode a check box (FontAwesome glyph in the close button's icon font).
 */
public class PushAdapter extends BaseAdapter {

	/**
	 * The order matters: the listener reads the index, and the last entry is dropped for rows
	 * without a link.
	 */
	private static final String[] ACTIONS = {"카카오톡", "카카오스토리", "페이스북", "트위터", "바로가기"};

	private final Context context;
	private final ArrayList<PushItem> items;
	private final PushAdapterListener listener;
	private TextView closeButton;
	private boolean editMode = false;
	/** PushConfirmTask's success (arg1 row id, arg2 position): the push's benefit is marked "Y". */
	private final Handler confirmHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			DatabaseHelper db = new DatabaseHelper(context);
			db.open();
			db.updateStatus(msg.arg1, "Y");
			db.close();
			// arg2 is the position at the time of the tap, so the item is found by position, not
			// by id.
			items.get(msg.arg2).setCheckYn("Y");
			notifyDataSetChanged();
			return true;
		}
	});

	public PushAdapter(Context context, ArrayList<PushItem> items, PushAdapterListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/** The close button lends its icon typeface to the edit check boxes. */
	public void setCloseButton(TextView closeButton) {
		this.closeButton = closeButton;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the database _id rather than the position.
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PushItem item = items.get(position);
		// Ten dp in pixels: at density 2.0 this is 20 px, and the buttons' top padding is half of
		// it, 10 px.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		final TextView check = new TextView(context);
		// With no close button set, the typeface is null and the default font is used.
		Typeface iconFont = closeButton != null ? closeButton.getTypeface() : null;
		check.setTypeface(iconFont);
		// The tick state lives in PushItem, so it survives the row being rebuilt.
		check.setText(item.isChecked() ? R.string.fontAwesome_selectedCheckSquare : R.string.fontAwesome_emptySquare);
		check.setPadding(0, 0, pad, 0);
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		header.addView(check);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(title);
		row.addView(header);

		TextView message = new TextView(context);
		message.setText(item.getMessage());
		row.addView(message);

		if (item.getImgUrl() != null && !item.getImgUrl().isEmpty()) {
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			row.addView(image);
			ImageLoader.getInstance().displayImage(item.getImgUrl(), image);
		}

		TextView regDate = new TextView(context);
		String state = "";
		// The label shows only for selected items; check_yn "Y" chooses the received wording, and
		// any other value the eligible one.
		if (item.isSelected()) {
			state = "Y".equals(item.getCheckYn()) ? "  [혜택 받음]" : "  [혜택 대상]";
		}
		regDate.setText(item.getRegDate() + state);
		row.addView(regDate);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// With a non-empty link URL all five buttons show, index 4 opening the link; otherwise
		// only the four share buttons show.
		int actionCount = (item.getLoadUrl() != null && !item.getLoadUrl().isEmpty()) ? ACTIONS.length : ACTIONS.length - 1;
		for (int i = 0; i < actionCount; i++) {
			final int action = i;
			TextView button = new TextView(context);
			button.setText(ACTIONS[i]);
			button.setPadding(0, pad / 2, pad, 0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemAction(position, action);
				}
			});
			buttons.addView(button);
		}
		buttons.setVisibility(editMode ? View.GONE : View.VISIBLE);
		row.addView(buttons);

		// In edit mode a tap on the row ticks or unticks it for deletion.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					item.setChecked(!item.isChecked());
					// Only this row's glyph is updated; no notifyDataSetChanged is needed because
					// the state is kept in the item.
					check.setText(item.isChecked() ? R.string.fontAwesome_selectedCheckSquare : R.string.fontAwesome_emptySquare);
				} else if (item.isSelected() && !"Y".equals(item.getCheckYn())) {
					// a benefit still to be had: the shop confirms it (LinkLoadTask -> PushConfirmTask)
					LinkLoadTask task = new LinkLoadTask((Activity) context, item.getId());
					// The position travels with the task so that confirmHandler can find the item
					// again as arg2.
					task.setHandler(confirmHandler, position);
					task.execute(item.getKey());
				}
			}
		});
		return row;
	}
}
