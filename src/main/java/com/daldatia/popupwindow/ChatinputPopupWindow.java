/*
 * Builds a bottom-anchored chat input popup and sends typed text to the room when the keyboard's
 * send action fires. The constructor inflates and wires everything once: the buttons, the edit
 * text, the face grid and a soft-keyboard listener. The face panel (placeholderLayout) and the
 * soft keyboard take turns: opening the panel asks the keyboard to hide, and asking for the
 * keyboard closes the panel. The keyboard-hidden callback reopens the panel when emoticonPending
 * is set. Label, look and flower clicks close the popup and report to
 * OnChatinputPopupClickListener, which also receives every text change.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.FaceGVAdapter;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.KeyBackObservableEditText;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.SoftKeyBoardListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatinputPopupWindow implements View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Inflated layout that becomes the popup's content view; every widget field below is looked up
	 * from it.
	 */
	public View rootView;
	public PopupWindow popupWindow;
	public OnChatinputPopupClickListener clickListener;
	public GridView faceGridView;

	public ImageView flowerButton;
	public ImageView emoticonButton;
	public ImageView lookButton;
	public TextView toLabel;
	public KeyBackObservableEditText inputEditText;
	public RelativeLayout placeholderLayout;
	public View placeholderView;
	public LinearLayout inputLayout;
	/**
	 * Set only through setKeyboardShown from the soft-keyboard callbacks; volatile because it is a
	 * flag shared with those callbacks.
	 */
	public volatile boolean keyboardShown = false;
	/**
	 * When true, the next keyboard-hidden callback reopens the face panel and clears this flag.
	 */
	public volatile boolean emoticonPending = false;
	public Context context;

	/**
	 * The context must be an Activity, because initView casts it for SoftKeyBoardListener.attach
	 * and would throw ClassCastException otherwise.
	 */
	public ChatinputPopupWindow(Context context) {
		this.context = context;
		initView();
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}



	/**
	 * Opening the panel first posts a keyboard hide, so the hide runs after the panel is already
	 * visible; closing the panel does not reopen the keyboard, and neither branch changes the
	 * emoticon button image.
	 */
	public void toggleEmoticonPanel() {
		if (placeholderLayout.getVisibility() == View.GONE) {

			setKeyboardVisible(false);
			placeholderLayout.setVisibility(View.VISIBLE);

		} else {
			placeholderLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Called from onKeyboardHidden; it shows the panel and swaps the emoticon button to the
	 * keyboard icon, so the button matches the open panel.
	 */
	public void restoreEmoticonPanel() {
		if (emoticonPending) {
			placeholderLayout.setVisibility(View.VISIBLE);
			emoticonButton.setImageResource(R.mipmap.icon_jianpan);
			emoticonPending = false;
		}
	}

	/**
	 * Tests the whole inserted text src, not only start..end, and if anything matches it returns
	 * "", dropping the entire insertion; returning null keeps the insertion unchanged.
	 */
	public InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern
				.compile(
						"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence src, int start, int end,
								   Spanned dst, int dstart, int dend) {

			Matcher emojiMatcher = emoji.matcher(src);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Dispatches on the clicked view's id; ids not listed here are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.msg_tv_selected) {
			if (clickListener != null) {
				clickListener.onToLabelClick();
			}
			// The listener is told before the popup closes, and closing also runs the dismiss
			// listener set in initView.
			dismiss();
		} else if (id == R.id.msg_emoticon) {//情绪按钮
			toggleEmoticonPanel();
		} else if (id == R.id.msg_look) {
			if (popupWindow != null) {

				// Closes the face panel before asking for the keyboard; both keyboard requests are
				// posted, so they run after this handler returns.
				if( placeholderLayout.getVisibility() == View.VISIBLE ){
                    placeholderLayout.setVisibility( View.GONE );
				}

				setKeyboardVisible(true);

				dismiss();
				if (clickListener != null) {
					clickListener.onLookClick();
				}
			}
		} else if (id == R.id.msg_flower) {
			if (popupWindow != null) {

				setKeyboardVisible(false);

				dismiss();
				if (clickListener != null) {
					clickListener.onFlowerClick();
				}
			}

		}
	}

	/**
	 * Only IME_ACTION_SEND is handled; text that is empty after trimming returns true, which
	 * consumes the action without sending.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			String msg = inputEditText.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				return true;
			}

			// Message id is "chat_<peerId>_" followed by 18 digits: yyyy MM dd HH mm ss, then
			// milliseconds padded to four digits.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
			// Extras sent with the text: type, time, id, toUserNickname, toUserID, msgtype,
			// optional isToSender, and sender.
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("type", 0);
			// The current time is converted to whole seconds before it is formatted.
			extras.put("time",  Tools.formatHourMinute( System.currentTimeMillis() / 1000));
			extras.put("id", "chat_" + RoomInterface.getInstance().getMySelf().peerId + "_"
					+ sdf.format( new Date() ));

			// privateChatNickname is stored as toUserNickname. An empty value means no single recipient.
			if (TextUtils.isEmpty(RoomSession.privateChatNickname)) {
				extras.put("toUserNickname", "");
			} else {
				extras.put("toUserNickname", RoomSession.privateChatNickname);

			}
			String toId;
			// With no privateChatPeerId, the message goes to the __all group with an empty toUserID.
			// Otherwise it goes to privateChatPeerId and isToSender is added.
			if (TextUtils.isEmpty(RoomSession.privateChatPeerId)) {
				toId = MsgType.__all.name();
				extras.put("toUserID", "");
			} else {
				toId = RoomSession.privateChatPeerId;
				extras.put("toUserID", RoomSession.privateChatPeerId);

			}
			extras.put("msgtype", "text");
			// isToSender is present only for private messages and is absent for messages to __all.
			if (!TextUtils.isEmpty(RoomSession.privateChatPeerId))
				extras.put("isToSender", true);
			// If building the sender object throws, the sender entry is left out, but the message
			// is still sent.
			try {
				JSONObject sender = new JSONObject();
				sender.put("id", RoomInterface.getInstance().getMySelf().peerId);
				sender.put("role", RoomInterface.getInstance().getMySelf().role);
				sender.put("nickname", RoomInterface.getInstance().getMySelf().nickName);
				extras.put("sender", sender);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			RoomInterface.getInstance().sendMessage(msg, toId,extras);
			// After sending, the input is cleared, the panel closed, a keyboard hide posted and
			// the popup dismissed.
			inputEditText.setText( "" );
			placeholderLayout.setVisibility( View.GONE );
			setKeyboardVisible( false );
			dismiss();
		}

		// Reached after a send and for every other action, so only the empty-send case returns
		// true.
		return false;
	}

	/**
	 * Static helper used by the keyboard listener to write keyboardShown; it returns the value it
	 * stored.
	 */
	public static boolean setKeyboardShown(ChatinputPopupWindow window, boolean shown) {
		window.keyboardShown = shown;
		return shown;
	}

	public void hideKeyboard() {
		if ( inputEditText != null ) {
			KeyboardUtils.hideKeyboard(inputEditText);
		}
	}

	/**
	 * beforeTextChanged records the old text and start and logs them, onTextChanged only logs, and
	 * afterTextChanged forwards the Editable to the click listener if one is set.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		private int previousStart;
		private String previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			previousText = s.toString();
			previousStart = start;
			Log.d("ChatinputPopupWindow", "beforeTextChanged: " + s + ", " + previousStart);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			Log.d("ChatinputPopupWindow", "onTextChanged: " + s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (clickListener != null) {
				clickListener.onInputChanged(s);
			}
		}
	};

	/**
	 * Called once from the constructor: it looks up the views, then attaches the listeners, then
	 * configures the popup, and it sets the input filter last.
	 */
	public void initView() {
		rootView = LayoutInflater.from( context ).inflate(
				R.layout.item_message_input,
				null,
				false
		);
		// measure(0, 0) uses an unspecified measure spec, giving the view its wanted size before
		// it is attached.
		rootView.measure( 0, 0 );
		flowerButton = (ImageView) rootView.findViewById( R.id.msg_flower );
		emoticonButton = (ImageView) rootView
				.findViewById( R.id.msg_emoticon );
		lookButton = (ImageView) rootView.findViewById( R.id.msg_look );
		toLabel = (TextView) rootView.findViewById( R.id.msg_tv_selected );
		inputEditText = (KeyBackObservableEditText) rootView
				.findViewById( R.id.msg_ed_input );
		placeholderLayout = (RelativeLayout) rootView
				.findViewById( R.id.placeholder );
		inputLayout = (LinearLayout) rootView
				.findViewById( R.id.ll_message_input );
		placeholderView = rootView.findViewById( R.id.msg_plac_view );
		faceGridView = (GridView) rootView.findViewById(R.id.chart_face_gv);

		// The initial label is the same "to all" text that updateTitle builds for an empty
		// nickname, but without the space after the colon.
		toLabel.setText(Html
				.fromHtml(context.getString( R.string.msg_to )
						+ "<font color='#306FFF'>" + context.getString( R.string.msg_all ) + ":</font>"));
		toLabel.setOnClickListener( this );
		flowerButton.setOnClickListener( this );
		emoticonButton.setOnClickListener( this );
		lookButton.setOnClickListener( this );

		inputEditText.setOnEditorActionListener( this );
		inputEditText.setFocusable( true );
		// Touching the input closes the panel and resets the icon; returning false lets the edit
		// text still handle the touch, so it can take focus and bring up the keyboard.
		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (getPlaceholderLayout(ChatinputPopupWindow.this).getVisibility() == View.VISIBLE) {
					getPlaceholderLayout(ChatinputPopupWindow.this).setVisibility(View.GONE);
					getEmoticonButton(ChatinputPopupWindow.this)
							.setImageResource(R.drawable.selector_chat_smile);
				}
				return false;
			}
		});

		// Keyboard height is ignored; only the shown or hidden state is recorded.
		SoftKeyBoardListener.attach((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener()
		{
			@Override
			public void onKeyboardHidden(int height)
			{
				setKeyboardShown(ChatinputPopupWindow.this, false);

				restoreEmoticonPanel();
			}

			@Override
			public void onKeyboardShown(int height)
			{
				setKeyboardShown(ChatinputPopupWindow.this, true);
			}
		});

		// Back with the panel open closes it and returns true to consume the key; otherwise it
		// returns false so normal back handling proceeds.
		inputEditText.setOnBackPressedListener(new KeyBackObservableEditText.OnBackPressedListener(){
			@Override
			public boolean onBackPressed() {
				if (getPlaceholderLayout(ChatinputPopupWindow.this).getVisibility() == View.VISIBLE) {
					getPlaceholderLayout(ChatinputPopupWindow.this).setVisibility(View.GONE);
					setKeyboardVisible(false);
					return true;
				}
				return false;
			}
		});

		inputEditText.addTextChangedListener(textWatcher);
		// The face adapter is given the input field itself.
		FaceGVAdapter faceGridViewAdapter = new FaceGVAdapter(context, inputEditText);
		faceGridView.setAdapter(faceGridViewAdapter);
		faceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The popup is created only if absent; since initView runs only from the constructor, this
		// happens once per instance.
		if (popupWindow == null) {
			popupWindow = new PopupWindow( ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT );
		}
		popupWindow.setContentView( rootView );
		popupWindow.setBackgroundDrawable( new ColorDrawable( 0xCCCCCC ) );
		popupWindow.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		// Outside touches dismiss the popup, and focusable lets the edit text in the popup receive
		// keyboard input.
		popupWindow.setOutsideTouchable( true );
		popupWindow.setFocusable( true );

		// Runs on every dismissal, whatever closed the popup, so the next showPopup starts with
		// the panel closed and the smile icon restored.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setKeyboardVisible(false);

				getPlaceholderLayout(ChatinputPopupWindow.this).setVisibility(View.GONE);
				getEmoticonButton(ChatinputPopupWindow.this)
						.setImageResource(R.drawable.selector_chat_smile);

			}
		});
		// setFilters replaces the whole filter array with just the emoji filter.
		inputEditText.setFilters(new InputFilter[] { emojiFilter });
	}

	public void setClickListener(OnChatinputPopupClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Does nothing while already showing; only focus == 1 focuses the input and asks for the
	 * keyboard, and any other value leaves the keyboard closed.
	 */
	public void showPopup(View view, int focus) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			updateTitle( RoomSession.privateChatNickname );
			popupWindow.showAtLocation( view, Gravity.BOTTOM, 0, 0 );
			if ( focus == 1 ) {
				inputEditText.requestFocus();
				setKeyboardVisible( true );
			}
		}

	}

	/**
	 * The popup is created in the constructor, so in practice the null check always passes.
	 */
	public void setFlowerVisible(boolean visible) {
		if (popupWindow != null) {
			if (visible) {
				flowerButton.setVisibility(View.VISIBLE);
			} else {
				flowerButton.setVisibility(View.GONE);
			}
		}

	}

	public void dismiss() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * "__all" or empty shows the blue "to all" label; any other value shows
	 * RoomSession.privateChatNickname in green, not the argument, which is the same value when
	 * called from showPopup.
	 */
	public void updateTitle(String nickname) {
		if (nickname.equals("__all") || (TextUtils.isEmpty(nickname))) {
			toLabel.setText(Html.fromHtml(context.getString( R.string.msg_to )
					+ "<font color='#306FFF'>" + context.getString( R.string.msg_all ) + ": </font>"));
		} else {
			toLabel.setText(Html
					.fromHtml(context.getString( R.string.msg_to )
							+ "<font color='#40B76B'>" + RoomSession.privateChatNickname + ": </font>"));
		}

	}

	/**
	 * Both branches post to the edit text's queue so they run after the current event; the show
	 * branch closes the face panel before opening the keyboard.
	 */
	public void setKeyboardVisible(boolean visible) {
		if ( visible ) {
			inputEditText.post(new Runnable() {
				@Override
				public void run() {
					if ( getPlaceholderLayout(ChatinputPopupWindow.this) != null &&
						 getPlaceholderLayout(ChatinputPopupWindow.this).getVisibility() == View.VISIBLE ) {
						getPlaceholderLayout(ChatinputPopupWindow.this).setVisibility(View.GONE);
					}

					KeyboardUtils.showKeyboard(getInputEditText(ChatinputPopupWindow.this));
				}
			});
		} else {
			inputEditText.post(new Runnable() {
				@Override
				public void run() {
					KeyboardUtils.hideKeyboard(getInputEditText(ChatinputPopupWindow.this));
				}
			});
		}
	}

	/**
	 * Callbacks from the popup: label, look and flower clicks, and each finished text change.
	 */
	public interface OnChatinputPopupClickListener {
		void onToLabelClick();
		void onLookClick();
		void onFlowerClick();
		void onInputChanged(Editable s);
	}

	/**
	 * Static accessors used by the anonymous listeners to reach this instance's views.
	 */
	public static RelativeLayout getPlaceholderLayout(ChatinputPopupWindow ins) {return ins.placeholderLayout;}
	public static ImageView getEmoticonButton(ChatinputPopupWindow ins) {return ins.emoticonButton;}
	public static KeyBackObservableEditText getInputEditText(ChatinputPopupWindow ins){return ins.inputEditText;}
}
