/*
 * Drives a chat input bar: a text field with send, face and tool buttons above a function area
 * that holds one panel at a time, either the emotion grid, the tool grid or the photo preparation
 * bar. Every button click goes through one listener into setMode. setMode stores the current mode,
 * shows or hides the soft keyboard, and swaps the function area's height and content. Picked
 * emotions are inserted into the text as spans, and hovering over a face animates a preview. The
 * tools open the photo chooser, the media panel or the camera; for the camera, the output path
 * reaches the photo callback before the capture starts.
 */
package com.renletra.widget.bar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.misc.ActivityHelper;
import com.renletra.misc.Logger;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;
import com.renletra.model.Emotion;
import com.renletra.span.SpanBuilder;
import com.renletra.span.SpanHelper;
import com.renletra.widget.CCEditText;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.EmotionView;
import com.renletra.widget.GridItem;
import com.renletra.widget.ItemChangeListener;
import com.renletra.widget.ItemSelectListener;
import com.renletra.widget.PhotoChooseMenu;

import java.io.File;
import java.util.ArrayList;

public class ChatFootBar {

	/**
	 * Function-area height in dip, used by every panel mode. It is static, so a new value takes
	 * effect for any bar the next time it opens a panel.
	 */
	public static int barHeight = 180;

	/**
	 * Turning this off stops the running preview thread at its next wake-up, within about 33 ms.
	 * The flag is static, so it stops the preview of every bar.
	 */
	public static void setFaceRefreshing(boolean faceRefreshing) {
		ChatFootBar.faceRefreshing = faceRefreshing;
	}

	/**
	 * Receives the raw text of the edit field when send is clicked; the field is cleared right
	 * after the call returns.
	 */
	public interface SendTextListener {

		void onSend(String text);

	}

	private Activity activity = null;
	private RelativeLayout inputBar = null;

	private boolean expanded = false;

	private ImageButton faceButton = null;
	private boolean sendEnabled = false;
	private ImageButton toolButton = null;
	private CCEditText editText = null;
	private LinearLayout functionLayout = null;
	private FaceAdapter faceAdapter = null;
	private ToolBarAdapter toolAdapter = null;

	private TextView sendButton = null;

	/**
	 * Receives photo paths; it is also handed to the chooser menu and the media panel.
	 */
	private PhotoChooseMenu.PhotoPathListener photoCallback;

	private CCResizeLayout resizeLayout;

	private PhotoPrepareBar mediaPanel = null;
	private SpanHelper spanHelper;

	private RelativeLayout facePreview = null;
	private TextView faceSign = null;    // 表情的说明
	private EmotionView emotionView = null;

	/**
	 * Shared by all bars. The preview thread started in ensureFaceAdapter keeps posting frames until
	 * this turns false or a newer one takes its place.
	 */
	private static volatile boolean faceRefreshing = false;
	/**
	 * The most recently started preview thread. An older thread sees that this differs from itself
	 * and exits, so only the newest one keeps posting after its next wake-up.
	 */
	private volatile Thread previewThread = null;

	//
	// constructor
	//
	public ChatFootBar(Activity activity, CCResizeLayout resizeLayout, SendTextListener sendListener, PhotoChooseMenu.PhotoPathListener photoCallback) {
		// Looks every view up in the activity's own hierarchy by fixed id. A missing id leaves a
		// null field, and later calls on that field fail.
		this.activity = activity;
		this.resizeLayout = resizeLayout;

		inputBar = (RelativeLayout) activity.findViewById(R.id.input_bar);
		faceButton = (ImageButton) activity.findViewById(R.id.face);
		toolButton = (ImageButton) activity.findViewById(R.id.tool);
		editText = (CCEditText) activity.findViewById(R.id.edit_msg);
		functionLayout = (LinearLayout) activity.findViewById(R.id.function);
		facePreview = (RelativeLayout) activity.findViewById(R.id.rl_face_preview);
		faceSign = (TextView) activity.findViewById(R.id.tv_face_sign);
		emotionView = (EmotionView) activity.findViewById(R.id.gifview_image);
		sendButton = (TextView) activity.findViewById(R.id.send);

		spanHelper = new SpanHelper(activity);

		editText.setChatFootBar(this);

		this.sendListener = sendListener;
		this.photoCallback = photoCallback;

		// Order matters here. updateTools returns at once while items or the tools are null, so
		// initTools must run first. bindClicks runs last and sets the send button from the field's
		// current text.
		initTools();
		updateTools(false, false);
		bindClicks();
	}
	/**
	 * Same setup as the other constructor, but the views are looked up inside footView instead of
	 * the activity.
	 */
	public ChatFootBar(Activity activity, View footView, CCResizeLayout resizeLayout,SendTextListener sendListener, PhotoChooseMenu.PhotoPathListener photoCallback) {
		this.activity = activity;
		this.resizeLayout = resizeLayout;

		inputBar = (RelativeLayout) footView.findViewById(R.id.input_bar);
		faceButton = (ImageButton) footView.findViewById(R.id.face);
		toolButton = (ImageButton) footView.findViewById(R.id.tool);
		editText = (CCEditText) footView.findViewById(R.id.edit_msg);
		functionLayout = (LinearLayout) footView.findViewById(R.id.function);
		facePreview = (RelativeLayout) footView.findViewById(R.id.rl_face_preview);
		faceSign = (TextView) footView.findViewById(R.id.tv_face_sign);
		emotionView = (EmotionView) footView.findViewById(R.id.gifview_image);
		sendButton = (TextView) footView.findViewById(R.id.send);

		spanHelper = new SpanHelper(activity);

		editText.setChatFootBar(this);

		this.sendListener = sendListener;
		this.photoCallback = photoCallback;

		initTools();
		updateTools(false, false);
		bindClicks();
	}

	private BarItem photoTool;  // 照片发送
	private BarItem cameraTool; // 拍照发送
	private BarItem atTool;     // @功能
	/**
	 * The list handed to the tool grid; updateTools clears and refills it.
	 */
	private ArrayList<GridItem> items = null;

	/**
	 * Rebuilds the tool list. The photo tool is added only when showPhoto is false, and the at
	 * tool only when showAt is false, so each flag works as a hide switch. Example: (false, true)
	 * leaves just the photo tool, and (true, true) leaves the list empty.
	 */
	private void updateTools(boolean showPhoto, boolean showAt) {
		// Returns early for calls made before initTools has built the list and the tools.
		if (items == null || photoTool == null || cameraTool == null || atTool == null) {
			return;
		}
		items.clear();
		if (!showPhoto) {
			items.add(photoTool);
		}
		if (!showAt) {
			items.add(atTool);
		}
		showToolBar();
	}

	/**
	 * Takes the height in dip and converts it to pixels before applying it; 0 collapses the area.
	 */
	private void setFunctionHeight(int height) {
		RelativeLayout.LayoutParams functionLayoutLp = (RelativeLayout.LayoutParams)functionLayout.getLayoutParams();
		functionLayoutLp.height = ActivityHelper.dipToPx(height, activity);
		functionLayout.setLayoutParams(functionLayoutLp);
	}

	private void bindClicks() {
		// One listener serves all four views and dispatches by view identity.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == faceButton) {
					onFaceClick();
				}
				else if (v == toolButton) {
					onToolClick();
				}
				else if (v == editText) {
					onEditClick();
				}
				else if (v == sendButton) {
					sendText();
				}
			}
		};

		editText.setOnClickListener(clickListener);
		toolButton.setOnClickListener(clickListener);
		faceButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		updateSendButton();
	}

	/**
	 * Toggles the face panel: a second click while it is open closes everything.
	 */
	private void onFaceClick() {
		if (mode == 1) {
			setMode(-1);
		}
		else {
			setMode(1);
		}
	}

	private void onToolClick() {
		if (mode == 2) {
			setMode(-1);
		}
		else {
			setMode(2);
		}
	}

	/**
	 * Collapses any panel, then switches to keyboard input; mode 0 resets the bar again while
	 * showing the keyboard.
	 */
	private void onEditClick() {
		resetFunctionBar();
		setMode(0);
	}

	/**
	 * Builds the emotion grid on first use and keeps it. The two listeners below read and write
	 * this bar's edit field and preview views.
	 */
	private void ensureFaceAdapter() {
		if (faceAdapter == null) {
			faceAdapter = new FaceAdapter(activity);
			faceAdapter.setItemSelectListener(new ItemSelectListener() {
				@Override
				public void onItemSelected(GridItem item) {
					FaceAdapter.FaceItem faceItem = (FaceAdapter.FaceItem)item;

					switch (faceItem.getType()) {
					case 0:
						// add face item
						int index = editText.getSelectionStart();
						Editable editable = editText.getEditableText();
						faceAdapter.getFaceText(faceItem);
						Emotion emotion = faceItem.getEmotion();
						SpanBuilder spanBuilder = spanHelper.getBuilder();
						// Wraps the emotion code and its bracketed name in an emotion tag and
						// turns that into a span. For example, code 5 with name smile uses the
						// text [smile]. A null result inserts nothing.
						SpannableString spannableString = spanBuilder.toSpannable(spanBuilder.buildEmotionTag(String.valueOf(emotion.code), "[" + emotion.name +"]"));

						if (spannableString != null) {
							// Inserts at the selection start, so the emotion lands at the cursor.
							// Any selected text stays and follows the emotion.
							editable.insert(index, spannableString);
						}
						break;
					// The send item resets the field's input with false, and the delete item acts
					// like a delete key press. Blank items do nothing.
					case 2:
						editText.resetInput(false);
						break;
					case 1:
						editText.pressDelete();
						break;
					case 3:
						break;
					default:
						break;
					}
				}
			});
			faceAdapter.setItemChangeListener(new ItemChangeListener() {
				@Override
				public void onItemChanged(GridItem item, int left, int top, boolean show) {
					FaceAdapter.FaceItem faceItem = (FaceAdapter.FaceItem)item;
					switch (faceItem.getType()) {
						case 0:
							Emotion emotion = faceItem.getEmotion();
							// Loads the emotion's frames and per-frame delay into the preview
							// view.
							emotionView.setGif(emotion.gifData, emotion.frameMillis);
							// Created on the thread running this callback, so its messages are
							// handled on that thread's looper. dispatchMessage is overridden, so
							// every message, whatever its content, redraws the current frame and
							// advances to the next.
							final Handler handler = new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									emotionView.invalidate();
									emotionView.nextFrame();
								}
							};
							faceSign.setText(emotion.name);
							RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(facePreview.getLayoutParams());
							// Places the preview at the hovered cell, raised 20 pixels above its
							// top edge. It is visible only while a long press drags over the faces.
							layoutLp.setMargins(left, top - 20, 0, 0);
							facePreview.setLayoutParams(layoutLp);
							if(show) {
								facePreview.setVisibility(View.VISIBLE);
							} else {
								facePreview.setVisibility(View.GONE);
							}
							// redraws the preview about 30 times a second while refreshing is on
							final Thread thread = new Thread() {
								@Override
								public void run() {
									while (true) {
										SystemClock.sleep(33);
										// Sleeps first, then stops for good once refreshing is off
										// or a newer preview thread has replaced this one; nothing
										// restarts it.
										if(!faceRefreshing || previewThread != this) return;
										Message msg = handler.obtainMessage();
										handler.sendMessage(msg);
									}
								}
							};
							// Published before start, so the new thread's first check already
							// finds itself current, and older threads exit at their next wake-up.
							previewThread = thread;
							thread.start();
							break;
					}
				}
			});
		}
	}

	/**
	 * Creates the tool items. The photo tool opens the media panel when photos are already
	 * selected, and the chooser menu otherwise. The camera tool asks for the camera permission
	 * when needed and opens the camera once the permission is held or granted; nothing happens on
	 * denial.
	 */
	private void initTools() {
		items = new ArrayList<>();

		photoTool = new BarItem(activity.getString(R.string.web_sdk_photo), R.drawable.sdk_tool_picture_bg, new ToolBarAdapter.ToolListener() {
			@Override
			public void onTool(BarItem barItem) {
                if (AppComponent.getInstance().getPhotoSelection().getSelectedCount() > 0) {
                    showMediaPanel();
                } else {
						PhotoChooseMenu.create(activity, activity.getWindow().getDecorView(), photoCallback);
                }
			}
		}, true);

		cameraTool = new BarItem(activity.getString(R.string.web_sdk_take_photo), R.drawable.sdk_tool_photo_bg, new ToolBarAdapter.ToolListener() {
			@Override
			public void onTool(BarItem barItem) {
                if (PermissionController.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
                    openCamera();
                } else {
                    PermissionController permissionController = new PermissionController();
                    permissionController.request(activity, new String[]{Manifest.permission.CAMERA}, new PermissionController.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.logWithTag("WebBrowser", "request Camera Permission allow");
                            openCamera();
                        }
                        @Override
                        public void onDenied() {
                        }
                    });
                }
			}
		});

		atTool = new BarItem(activity.getString(R.string.web_sdk_at), R.drawable.sdk_tool_at_bg, new ToolBarAdapter.ToolListener() {
			@Override
			public void onTool(BarItem barItem) {

			}
		});
		// Seeds the list with the photo tool; the constructor's updateTools call clears and
		// refills it right after.
		items.add(photoTool);
	}

	/**
	 * Launches the system camera to write a JPEG into a cache folder, using request code 1 for the
	 * activity's result handling.
	 */
	private void openCamera() {
		String sdCardStatus = Environment.getExternalStorageState();
		// Without mounted external storage it shows a toast and returns before any file or
		// callback work.
		if (!sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, activity.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			String path = Environment.getExternalStorageDirectory().getPath();
            // Without both storage permissions it falls back to the app's own external files
            // directory, which needs neither permission.
            if (!PermissionController.hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                path = activity.getExternalFilesDir(null).getPath();
                Logger.logWithTag("input foot bar", "change external to internal");
            }
            Logger.logWithTag("path is", path);
			// For a root R the folder is R/cache/; it is created together with any missing
			// parents.
			String fileDir = path + File.separator + "cache" + File.separator;
			File folder = new File(fileDir);
			if (!folder.exists()) {
				folder.mkdirs();
			}

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Named from the current time in milliseconds; a reading of 12345 gives p12345.jpg.
            String fileName = "p" + System.currentTimeMillis() + ".jpg";
            File photoFile = new File(folder, fileName);
            // The callback receives the file's path before the camera app is launched.
            photoCallback.onPhotoPicked(photoFile.getAbsolutePath());

            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authorities = activity.getPackageName() + ".fileprovider";
                photoUri = MyFileProvider.getUriForFile(activity, authorities, photoFile);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Any failure along the way ends here with a toast. If the failure comes after the
            // callback, the callback already holds the path.
            Toast.makeText(activity, activity.getString(R.string.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the photo preparation bar on first use and keeps it.
	 */
	private void ensureMediaPanel() {
		if (mediaPanel == null) {
			mediaPanel = new PhotoPrepareBar(activity, photoCallback);
		}
	}

	private SendTextListener sendListener;

	/**
	 * Hands the current text to the listener, then clears the field. A click reaches this only
	 * while the button is clickable. updateSendButton ties that to the field having text, and in
	 * photo mode setSendEnabled ties it to the selected photo count.
	 */
	protected void sendText() {
		String text = editText.getText().toString();
		sendListener.onSend(text);
		editText.clearText();
	}

	// modes: -1 = nothing open, 0 = keyboard input, 1 = face panel, 2 = tool panel, 3 = photo panel
	public boolean isFunctionMode() {
		return mode == 1 || mode == 2 || mode == 3;
	}

	/**
	 * Current mode, using the values listed above isFunctionMode.
	 */
	private int mode = -1;
	private int lastMode = -1;

	/**
	 * Records the previous mode, stores the new one and reshapes the bar. For modes 1 to 3, if the
	 * field is focused with the keyboard up, this call only hides the keyboard and keeps the mode.
	 * hideKeyboard clears focus, so a later refreshMode, which re-runs setMode with the same mode,
	 * builds the panel. Values outside -1 to 3 only change the stored mode.
	 */
	public void setMode(int newMode) {
		lastMode = mode;
		mode = newMode;
		switch (newMode) {
			case 0:
				showKeyboard();
				resetFunctionBar();
				break;
			case -1:
				hideKeyboard();
				resetFunctionBar();
				break;
			case 1:
				if (editText.isFocused() && resizeLayout.isKeyboardVisible()) {
					hideKeyboard();
					Logger.log("ChatFootBar hideInputMethod");
				} else {
					editText.setHint("");
					hideKeyboard();
					// Panel modes set the area to barHeight and turn off touch focus on the field.
					// A tap then raises the click that returns to mode 0, instead of only giving
					// focus.
					setFunctionHeight(barHeight);
					functionLayout.removeAllViews();
					editText.setFocusableInTouchMode(false);
					toolButton.setImageResource(R.drawable.sdk_chat_tool_expand_bg);
					faceButton.setVisibility(View.VISIBLE);
					faceButton.setImageResource(R.drawable.sdk_chat_face_bg);
					ensureFaceAdapter();
					functionLayout.addView(faceAdapter.getContentView());
				}
				break;
			case 2:
				if (editText.isFocused() && resizeLayout.isKeyboardVisible()) {
					hideKeyboard();
					Logger.log("ChatFootBar hideInputMethod");
				} else {
					editText.setHint("");
					toolButton.setImageResource(R.drawable.sdk_chat_tool_collapse_bg);
					faceButton.setVisibility(View.VISIBLE);
					faceButton.setImageResource(R.drawable.sdk_chat_face_bg);
					hideKeyboard();
					setFunctionHeight(barHeight);
					functionLayout.removeAllViews();
					editText.setFocusableInTouchMode(false);
					// Pushes the current items into the tool grid, creating it first if needed,
					// before its view is attached.
					showToolBar();
					functionLayout.addView(toolAdapter.getContentView());
				}
				break;
			case 3:
				if (editText.isFocused() && resizeLayout.isKeyboardVisible()) {
					hideKeyboard();
					Logger.log("ChatFootBar hideInputMethod");
				} else {
					editText.setHint("");
					setFunctionHeight(barHeight);
					functionLayout.removeAllViews();
					editText.setFocusableInTouchMode(false);
					ensureMediaPanel();
					functionLayout.addView(mediaPanel.getView());
					// Refreshes the panel after attaching it. The send button then follows the
					// selected photo count, overriding the text-based state.
					refreshMediaPanel();
					setSendEnabled(mediaPanel.getSelectedCount() > 0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Closes the keyboard and any panel through mode -1, then removes the bar from the layout.
	 */
	public void hideBar(TranslateAnimation outAnimation) {
		setMode(-1);
		inputBar.setVisibility(View.GONE);
	}

	/**
	 * noPhoto and noAt hide the matching tools; with both set, the tool list is empty and the tool
	 * button is removed. The animation starts before the bar becomes visible. showKeyboard opens
	 * keyboard input through the same path as a tap on the field.
	 */
	public void showBar(TranslateAnimation inAnimation, boolean noPhoto, boolean noAt, boolean showKeyboard) {
		updateTools(noPhoto, noAt);
		boolean hiddenToolButton = noPhoto && noAt;
		toolButton.setVisibility(hiddenToolButton ? View.GONE : View.VISIBLE);
		inputBar.startAnimation(inAnimation);
		inputBar.setVisibility(View.VISIBLE);
		if (showKeyboard) {
			onEditClick();
		}
	}

	/**
	 * Re-evaluates the send button as the field's text changes.
	 */
	public void onInputChanged() {
		updateSendButton();
	}

	/**
	 * Same colors and clickability as updateSendButton, but driven by the caller's flag instead of
	 * the text.
	 */
	public void setSendEnabled(boolean isEnabled) {
		sendButton.setTextColor(activity.getResources().getColor(isEnabled ?
				R.color.sdk_blue : R.color.sdk_lightblue));
		sendButton.setClickable(isEnabled);
	}

	/**
	 * Mode -1 first hides the keyboard and clears focus, so the mode-3 branch finds no focused
	 * field and builds the panel at once.
	 */
	public void showMediaPanel() {
		setMode(-1);
		setMode(3);
	}

	/**
	 * Does nothing before the panel has been created.
	 */
	public void refreshMediaPanel() {
		if (mediaPanel != null) {
			mediaPanel.refresh();
		}
	}

	/**
	 * Clears focus first; the panel branches of setMode check focus to decide whether the keyboard
	 * still has to be dismissed.
	 */
	public void hideKeyboard() {
		editText.clearFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showKeyboard() {
		// Panel modes turn touch focus off, so it is restored before focus is requested;
		// SHOW_FORCED asks for the keyboard explicitly.
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Re-applies the current mode. For a panel mode whose earlier call only hid the keyboard, this
	 * second call builds the panel, and lastMode becomes equal to mode.
	 */
	public void refreshMode() {
		Logger.log("InputFootBar setCurMode : " + mode);
		setMode(mode);
	}

	/**
	 * Collapses the function area and restores the face and tool button images. Modes 1 and 2 drop
	 * to -1, while -1, 0 and 3 are kept.
	 */
	public void resetFunctionBar(){
		if (mode == 2) {
			mode = -1;
		}
		if (mode == 1) {
			mode = -1;
		}
		setFunctionHeight(0);
		editText.setHint("");
		toolButton.setImageResource(R.drawable.sdk_chat_tool_expand_bg);
		faceButton.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.sdk_chat_face_bg);
		functionLayout.removeAllViews();
	}

	/**
	 * Creates the tool grid once, then pushes the current item list into it on every call.
	 */
	public void showToolBar() {
		if (toolAdapter == null) {
			toolAdapter = new ToolBarAdapter(activity);
		}
		toolAdapter.setItems(items);
	}

	/**
	 * The button is clickable only when the field has text, so an empty field cannot be sent from
	 * it.
	 */
	public void updateSendButton() {
		if (editText.hasText()) {
			sendButton.setTextColor(activity.getResources().getColor(R.color.sdk_blue));
			sendButton.setClickable(true);
		} else {
			sendButton.setTextColor(activity.getResources().getColor(R.color.sdk_lightblue));
			sendButton.setClickable(false);
		}
	}
}
