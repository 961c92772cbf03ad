/*
 * Lays out the emotion grid as pages of 21 cells and draws each cell. Every page ends with a
 * delete cell, and the last page is padded with blanks. The constructor builds the item list from
 * the emotion manager and hands it to the paged grid, and the holder picks each cell's image by
 * item type.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.renletra.R;
import com.renletra.emotion.EmotionManager;
import com.renletra.model.Emotion;
import com.renletra.widget.GridItem;
import com.renletra.widget.GridItemHolder;
import com.renletra.widget.ItemSelectListener;
import com.renletra.widget.PagedGridView;

import java.util.ArrayList;

public class FaceAdapter extends PagedGridView {

	// item types: 0 = emotion, 1 = delete, 2 = send, 3 = blank
	class FaceItem extends GridItem {

		private int type = 0;
		Emotion emotion;

		public FaceItem(int type, Emotion emotion) {
			this.type = type;
			this.emotion = emotion;
		}

		public Emotion getEmotion() {
			return emotion;
		}

		public int getType() {
			return type;
		}

	}

	class FaceHolder extends GridItemHolder {

		private ImageView faceView = null;

		public FaceHolder(View root) {
			super(root);

			faceView = root.findViewById(R.id.face);
		}

		@Override
		public void bind(GridItem item) {
			FaceItem faceItem = (FaceItem)item;

			switch (faceItem.getType()) {
			case 0:
				// Decodes the icon bytes and doubles the size in both directions with filtering,
				// so 24×24 becomes 48×48. If decoding yields null, the view keeps whatever image
				// it showed before.
				Bitmap emotionBitmap = BitmapFactory.decodeByteArray(faceItem.emotion.getIcon().data, 0, faceItem.emotion.getIcon().data.length);
				if (emotionBitmap != null) {
					Matrix m = new Matrix();
					m.postScale(2, 2);
					Bitmap scaledBitmap = Bitmap.createBitmap(emotionBitmap, 0, 0, emotionBitmap.getWidth(), emotionBitmap.getHeight(), m, true);
					if (scaledBitmap != null) {
						faceView.setImageBitmap(scaledBitmap);
					}
				}
				break;
			case 2:
				faceView.setImageResource(R.drawable.sdk_send_face);
				break;
			case 1:
				faceView.setImageResource(R.drawable.sdk_btn_del_face);
				break;
			case 3:
				faceView.setImageResource(R.drawable.sdk_blank_face);
				break;
			}
		}

	}

	EmotionManager emotionManager;

	//
	// constructor
	//

	public FaceAdapter(Context context) {
		super(context);

		emotionManager = EmotionManager.getInstance(context);
		ArrayList<GridItem> items = new ArrayList<GridItem>();
		int slot = 0;
		int pageCount = 0;

		// 21 slots per page, the last one is the delete button
		for (int i = 0; i < emotionManager.getEmotionList().count(); i++) {
			// Slot 20 is the last cell on a page, so it gets the delete item, and the current
			// emotion opens the next page at slot 1. With 25 emotions, 20 fill page one, emotion
			// 20 starts page two, and the loop ends at slot 5.
			if (slot == 20) {
				items.add(new FaceItem(1, null));

				slot ++;
				pageCount ++;

				items.add(new FaceItem(0, emotionManager.getEmotionList().get(i)));
				slot = 1;
			}
			else {
				items.add(new FaceItem(0, emotionManager.getEmotionList().get(i)));
				slot ++;
			}
		}

		// Pads the last page. With 25 emotions, slots 5 to 19 get blanks and slot 20 gets delete,
		// 42 items in all. With no emotions the result is one page of 20 blanks and a delete.
		for (int i = slot; i < 21; i ++) {
			if (i == 20) {
				items.add(new FaceItem(1, null));
			}
			else {
				items.add(new FaceItem(3, null));
			}
		}

		setData(7, 3, items, 1);

		setItemSelectListener(new ItemSelectListener() {
			@Override
			public void onItemSelected(GridItem item) {
				FaceItem faceItem = (FaceItem)item;

				switch (faceItem.getType()) {
				case 0:
					break;
				case 2:
					break;
				case 1:

					break;
				}
			}
		});
	}

	@Override
	public GridItemHolder createHolder(View root) {
		return new FaceHolder(root);
	}

	/**
	 * Only valid for emotion items; other item types carry a null emotion.
	 */
	public String getFaceText(FaceItem item) {
		return item.getEmotion().name;
	}

	@Override
	public int getItemLayout() {
		return R.layout.sdk_face_item;
	}

}
